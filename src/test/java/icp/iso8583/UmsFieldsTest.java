/*
 * Encodes UMS request, response and sub-field structures in text and binary form and decodes them
 * back, with the character encoding set on both sides. Each entry is a 4-digit id, a 4-digit
 * length and the value, preceded by an entry count and a total length, and the encoded forms end
 * with #.
 */
package icp.iso8583;

import static org.junit.Assert.*;

import com.torlabex.iso8583.IsoType;

import org.junit.Test;

public class UmsFieldsTest {

	@Test
	public void requestFieldTextForm() throws Exception {
		UmsRequestField f = new UmsRequestField();
		f.setCharacterEncoding("UTF-8");
		f.setTransCode("123456");
		f.setTransType("01");
		f.setTransSubType("02");
		f.setValue("0001", "商户", IsoType.ALPHA, 2);
		f.setValue("0002", 42, IsoType.NUMERIC, 4);
		String s = f.encodeField();
		// 0024 counts the characters after it: 02, then 10 for entry 0001 (8 digits and the two
		// characters 商户), then 12 for entry 0002, whose 42 is padded to 0042.
		assertEquals("123456" + "01" + "02" + "0024" + "02" + "00010002商户" + "000200040042" + "#", s);

		UmsRequestField back = new UmsRequestField();
		back.setCharacterEncoding("UTF-8");
		// decodeField fills and returns the same object.
		assertSame(back, back.decodeField(s));
		assertEquals("123456", back.getTransCode());
		assertEquals("02", back.getTransSubType());
		assertEquals("商户", back.getFieldValue("0001"));
		assertEquals("0042", back.getFieldValue("0002"));

		// binary mode: the text and binary forms still read back
		f.setUseBinary(true);
		// Binary mode leaves the text form unchanged.
		assertEquals(s, f.encodeField());
		byte[] b = f.encodeBinaryField();
		back = new UmsRequestField();
		back.setCharacterEncoding("UTF-8");
		assertSame(back, back.decodeBinaryField(b, 0, b.length));
		assertEquals("商户", back.getFieldValue("0001"));
		assertEquals("0042", back.getFieldValue("0002"));

		// an encoding other than the JVM's
		f = new UmsRequestField();
		f.setCharacterEncoding("GBK");
		f.setValue("0001", "商户", IsoType.ALPHA, 2);
		f.setValue("0002", 42, IsoType.NUMERIC, 4);
		back = new UmsRequestField();
		back.setCharacterEncoding("GBK");
		assertSame(back, back.decodeField(f.encodeField()));
		assertEquals("商户", back.getFieldValue("0001"));
		assertEquals("0042", back.getFieldValue("0002"));
	}

	@Test
	public void responseFieldTextAndBinaryForms() throws Exception {
		for (boolean binary : new boolean[] { false, true }) {
			UmsResponseField f = new UmsResponseField();
			f.setCharacterEncoding("UTF-8");
			f.setUseBinary(binary);
			f.setForceStringEncoding(true);
			f.getMessageFields().setStringValue("0001", "AB");
			f.getUploadFields().setStringValue("0003", "XYZ");
			byte[] bytes = binary ? f.encodeBinaryField() : f.encodeField().getBytes("UTF-8");
			// total, then length and content of the message, display and upload sub-fields, then "#"
			String expected = binary ? "0027" + "0012" + "0100010002AB" + "0002" + "00" + "0013" + "0100030003XYZ" + "#"
					: "0025" + "0012" + "0100010002AB" + "0000" + "0013" + "0100030003XYZ" + "#";
			// Text 0025 is 12 + 0 + 13, the sum of the three sub-field contents; in binary the
			// empty display part carries a 00 count, making 27.
			assertEquals(expected, new String(bytes, "UTF-8"));

			UmsResponseField back = new UmsResponseField();
			back.setCharacterEncoding("UTF-8");
			back.setForceStringEncoding(true);
			back = binary ? back.decodeBinaryField(bytes, 0, bytes.length) : back.decodeField(expected);
			assertEquals("AB", back.getMessageFields().getFieldValue("0001"));
			assertEquals(0, back.getDisplayFields().getCount());
			assertEquals("XYZ", back.getUploadFields().getFieldValue("0003"));
		}
		UmsResponseField f = new UmsResponseField();
		f.setUseBinary(true);
		f.getMessageFields().setStringValue("0001", "AB");
		// The binary flag alone does not change the text form, so a default response field decodes
		// it.
		assertEquals("AB", new UmsResponseField().decodeField(f.encodeField()).getMessageFields().getFieldValue("0001"));
	}

	@Test
	public void subFieldsBinaryFormWritesNumbersAsBcd() throws Exception {
		UmsSubFields f = new UmsSubFields();
		f.setUseBinary(true);
		f.setNumberValue("0002", 42, 4);
		// The count is one raw byte 01, id and length stay ASCII, and 42 at four digits is BCD 00
		// 42; an empty set is written as the text 00.
		assertArrayEquals(new byte[] { 0x01, '0', '0', '0', '2', '0', '0', '0', '2', 0x00, 0x42 }, f.encodeBinaryField());
		assertArrayEquals(new byte[] { '0', '0' }, new UmsSubFields().encodeBinaryField());
	}
}
