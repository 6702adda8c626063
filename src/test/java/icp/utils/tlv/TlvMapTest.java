/*
 * Parses and rebuilds tag-length-value data through TlvMap, from hex, Base64 and bytes, and writes
 * it back to the same text. TlvMapHelper.filterTags builds a new map of chosen tags taken from
 * several sources, optionally failing when one is absent. Tests also cover the long length forms
 * and a length that runs past the data.
 */
package icp.utils.tlv;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class TlvMapTest {

	/**
	 * Fifteen elements, each a tag, one length byte and the value; for example "9F26", then "08",
	 * then eight value bytes.
	 */
	private static final String F55 = "9F26081122334455667788" + "9F2701809F100706010A03A00000" + "9F3704123456789F36020001"
			+ "95050000008000" + "9A032401319C0100" + "9F02060000000010005F2A020156" + "82027C00" + "9F1A020156"
			+ "9F3303E0E1C8" + "DF31050000000000" + "9F1E083132333435363738";

	@Test
	public void field55ParsesFromHexAndBase64AndFiltersForScriptNotify() throws Exception {
		TlvMap map = new TlvMap();
		map.parse(F55);
		// Writing back yields exactly the input, so element order and length forms are kept.
		assertEquals(F55, map.toHexString());
		// Tags can be looked up as hex text in either case or as raw tag bytes.
		assertEquals("1122334455667788", HexString.hexify(map.get("9f26").getValue(), false));
		assertEquals("0000008000", HexString.hexify(map.get(new byte[] { (byte) 0x95 }).getValue(), false));
		assertEquals(15, map.getTagIds().size());

		TlvMap fromBase64 = new TlvMap();
		fromBase64.parseBase64(Base64.getEncoder().encodeToString(HexString.parseHexString(F55)));
		assertEquals(map.toBase64String(), fromBase64.toBase64String());

		// The second source also holds 9F26, and its value AABB is the one that ends up in the
		// result. With true, a tag missing from every source would throw.
		TlvMap f = TlvMapHelper.filterTags(TlvMapHelper.F055Tags_ScriptNotify, new String[] { F55, "9F2602AABB" }, true);
		assertEquals(Arrays.asList(TlvMapHelper.F055Tags_ScriptNotify), f.getTagIds());
		// Elements come out in the order of the tag list, not the order of the source.
		assertEquals("9F3303E0E1C8" + "95050000008000" + "9F370412345678" + "9F1E083132333435363738" + "9F100706010A03A00000"
				+ "9F2602AABB" + "9F36020001" + "82027C00" + "DF31050000000000" + "9F1A020156" + "9A03240131", f.toHexString());
	}

	@Test
	public void missingTagFailsOnlyWhenAsked() throws Exception {
		String[] tags = { "9F36", "9F99" };
		try {
			TlvMapHelper.filterTags(tags, new String[] { F55 }, true);
			fail();
		} catch (TlvException e) {
			assertEquals("Tag '9F99' not found in source.", e.getMessage());
		}
		TlvMap src = new TlvMap();
		src.parse(F55);
		// With false the missing 9F99 is skipped and only 9F36 remains; the same call with true
		// still throws.
		assertEquals("9F36020001", TlvMapHelper.filterTags(tags, new TlvMap[] { src }, false).toHexString());
		try {
			TlvMapHelper.filterTags(tags, new TlvMap[] { src }, true);
			fail();
		} catch (TlvException e) {
			assertEquals("Tag '9F99' not found in source.", e.getMessage());
		}
	}

	@Test
	public void longValuesUseThe81And82LengthForms() throws Exception {
		for (int n : new int[] { 127, 128, 255, 256, 300 }) {
			byte[] value = new byte[n];
			Arrays.fill(value, (byte) 0xA5);
			Tlv t = new Tlv("DF31", value);
			// Below 128 the length is one byte, up to 255 it is 81 plus one byte, and above that
			// 82 plus two bytes. For example, 300 gives DF3182012C.
			String head = n < 128 ? "DF317F" : n < 256 ? String.format("DF3181%02X", n) : String.format("DF3182%04X", n);
			assertEquals(head, t.toHexString().substring(0, head.length()));

			TlvMap map = new TlvMap();
			map.put(t);
			// A second element after the long one checks that the parser resumes at the right
			// offset.
			map.put(new Tlv("9F36", "0001"));
			TlvMap back = new TlvMap();
			back.parse(map.toBinary());
			assertArrayEquals(value, back.get("DF31").getValue());
			assertEquals("9F36020001", back.get("9F36").toHexString());
		}
	}

	@Test
	public void lengthPastTheDataIsAParseError() throws Exception {
		// 9F36 with its two value bytes is complete at 5 bytes, but 95 then claims 5 bytes with
		// only 2 left.
		String bad = "9F3602000195050000";
		try {
			new TlvMap().parse(bad);
			fail();
		} catch (TlvException e) {
			assertEquals("Parse error", e.getMessage());
		}
		TlvMap map = new TlvMap();
		// Instead of throwing, tryParse returns the offset after the last complete element, 5, and
		// keeps that element.
		assertEquals(5, map.tryParse(HexString.parseHexString(bad), 0));
		assertEquals(Arrays.asList("9F36"), map.getTagIds());
	}
}
