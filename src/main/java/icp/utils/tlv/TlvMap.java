package icp.utils.tlv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Stores TLV elements keyed by their uppercase hex tag, with tagIds keeping the order of first
 * insertion. Putting a tag again replaces its element but keeps its original position. Parsing
 * reads consecutive elements from a buffer into the map, and toBinary writes them back out in
 * insertion order.
 */
public class TlvMap extends TlvParser {
	private HashMap<String, Tlv> map = new HashMap<String, Tlv>();
	private List<String> tagIds = new ArrayList<String>();

	public Tlv get(byte[] tagId) {
		return map.get(HexString.hexify(tagId, false));
	}

	public Tlv get(String tagId) {
		return map.get(tagId.toUpperCase());
	}

	/**
	 * Uppercases the key so that "9f33" and "9F33" refer to the same entry. The list check keeps
	 * each tag listed only once.
	 */
	public synchronized void put(String tagId, Tlv tlv) {
		String tagid = tagId.toUpperCase();
		map.put(tagid, tlv);
		if (!tagIds.contains(tagid)) {
			tagIds.add(tagid);
		}
	}

	public void put(byte[] tagId, Tlv tlv) {
		put(HexString.hexify(tagId, false), tlv);
	}

	public void put(Tlv tlv) {
		put(tlv.getTag().getTagId(), tlv);
	}

	public void put(TlvMap srcMap) {
		for (Tlv t : srcMap.getTlvList()) {
			this.put(t);
		}
	}

	public void remove(String tagId) {
		if (tagId == null) {
			return;
		}
		tagId = tagId.toUpperCase();
		map.remove(tagId);
		tagIds.remove(tagId);
	}

	public void remove(byte[] tagId) {
		if (tagId == null) {
			return;
		}
		remove(HexString.hexify(tagId, false));
	}

	/**
	 * Returns the live list, so changes made through it alter the order that toBinary and
	 * getTlvList use.
	 */
	public List<String> getTagIds() {
		return tagIds;
	}

	public Collection<Tlv> getTlvs() {
		return map.values();
	}

	public List<Tlv> getTlvList() {
		List<Tlv> list = new ArrayList<Tlv>();
		for (String k : getTagIds()) {
			Tlv t = get(k);
			list.add(t);
		}
		return list;
	}

	public synchronized void clear() {
		map.clear();
		tagIds.clear();
	}

	/**
	 * The first pass adds up the encoded sizes to allocate the buffer. For example, tag 9F33 with
	 * 3 value bytes counts 2+1+3 = 6.
	 */
	public byte[] toBinary() throws TlvException {
		int tlen = 0;
		for (String k : getTagIds()) {
			Tlv t = get(k);
			tlen += (t.getTag().getTagSize() + t.getValueLength().getLengthSize() + t.getValueLength().getLength());
		}

		byte[] r = new byte[tlen];
		byte[] src;
		int offset = 0;
		for (String k : getTagIds()) {
			Tlv t = get(k);
			src = t.toBinary();
			System.arraycopy(src, 0, r, offset, src.length);
			offset += src.length;
		}
		return r;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		for (Tlv t : getTlvList()) {
			buf.append(t.toString());
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Reads elements until the buffer ends. An error propagates and leaves the elements parsed
	 * before it in the map.
	 */
	public int parse(byte[] binary, int offset) throws TlvException {
		Tlv t;
		while (offset < binary.length) {
			t = new Tlv();
			offset = t.parse(binary, offset);
			this.put(t.getTag().getTagId(), t);
		}
		return offset;
	}

	/**
	 * Stops at the first element that fails and returns the offset where that element starts,
	 * because offset is only advanced after a successful parse.
	 */
	public int tryParse(byte[] binary, int offset) {
		Tlv t;
		while (offset < binary.length) {
			t = new Tlv();
			try {
				offset = t.parse(binary, offset);
				this.put(t.getTag().getTagId(), t);
			} catch (Throwable e) {
				break;
			}
		}
		return offset;
	}

}
