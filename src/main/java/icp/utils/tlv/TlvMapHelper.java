/*
 * Selects chosen tags out of one or more TLV sources into a new TlvMap. The sources are first
 * merged into one map, and then the wanted tag ids are looked up in the given order.
 */
package icp.utils.tlv;

public class TlvMapHelper {

	/**
	 * Fixed tag id list that callers can pass to filterTags as validTagIds.
	 */
	public static final String[] F055Tags_ScriptNotify = new String[] { 
		"9F33",
		"95",
		"9F37",
		"9F1E", 
		"9F10",
		"9F26",
		"9F36",
		"82",
		"DF31",
		"9F1A",
		"9A"
		};

	/**
	 * Every hex string is parsed into the same map, so a tag that appears in several strings keeps
	 * the later value. The result follows the order of validTagIds, and missing tags are either
	 * skipped or reported by throwing.
	 */
	public static TlvMap filterTags(String[] validTagIds, String[] srcHexTlvs, boolean errorIfTagNotFound)
			throws TlvException {
		TlvMap srcMap = new TlvMap();
		TlvMap targtMap = new TlvMap();
		for (String tlvs : srcHexTlvs) {
			srcMap.parse(tlvs);
		}

		for (String tagId : validTagIds) {
			Tlv t = srcMap.get(tagId);
			if (t == null && errorIfTagNotFound) {
				throw new TlvException(String.format("Tag '%s' not found in source.", tagId));
			} else {
				if (t != null) {
					targtMap.put(t);
				}
			}
		}
		return targtMap;
	}

	public static TlvMap filterTags(String[] validTagIds, TlvMap[] srcMaps, boolean errorIfTagNotFound)
			throws TlvException {
		TlvMap srcMap = new TlvMap();
		TlvMap targtMap = new TlvMap();
		for (TlvMap map : srcMaps) {
			srcMap.put(map);
		}

		for (String tagId : validTagIds) {
			Tlv t = srcMap.get(tagId);
			if (t == null && errorIfTagNotFound) {
				throw new TlvException(String.format("Tag '%s' not found in source.", tagId));
			} else {
				if (t != null) {
					targtMap.put(t);
				}
			}
		}
		return targtMap;
	}

}
