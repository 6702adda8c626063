/*
 * Builds requests with a MessageFactory from test-8583msg.xml, writes them with a 2-byte length
 * header and parses them back, in text and in binary form. The tests compare every field after a
 * round trip, pin the exact bytes of small messages and of the secondary bitmap, check that
 * genXorHashForMac gives the same hash after a round trip, and expect bad frames to raise
 * ParseException.
 */
package com.torlabex.iso8583;

import static org.junit.Assert.*;

import com.torlabex.iso8583.parse.ConfigParser;

import icp.utils.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;

import org.junit.Test;

public class IsoMessageTest {

	private static MessageFactory<IsoMessage> factory(boolean binary) throws IOException {
		MessageFactory<IsoMessage> mfact = ConfigParser.createFromClasspathConfig("test-8583msg.xml");
		mfact.setUseBinaryMessages(binary);
		return mfact;
	}

	private static IsoMessage fullRequest(MessageFactory<IsoMessage> mfact) {
		IsoMessage m = mfact.newMessage(0x200);
		m.setValue(2, "6225880012345678", IsoType.LLVAR, 0);
		m.setValue(3, "310000", IsoType.NUMERIC, 6);
		m.setValue(4, new BigDecimal("123.45"), IsoType.AMOUNT, 0);
		m.setValue(35, new byte[] { 0x12, 0x34, (byte) 0xAB }, IsoType.LLBIN, 0);
		// Eight characters: the four of 终端01 plus four padding spaces, as read back below.
		m.setValue(41, "终端01", IsoType.ALPHA, 8);
		m.setValue(48, "商户ABC", IsoType.LLLVAR, 0);
		m.setValue(52, Converter.hexStringToBin("0123456789ABCDEF"), IsoType.BINARY, 8);
		m.setValue(55, Converter.hexStringToBin("9F2608A1B2C3D4E5F60708"), IsoType.LLLBIN, 0);
		// An int 1 at length 3 comes back as the string 001.
		m.setValue(70, 1, IsoType.NUMERIC, 3);
		return m;
	}

	private static byte[] write(IsoMessage m, boolean binaryLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.setBinaryLength(binaryLength);
		// 2 length bytes; in text they become 4 hex digits, in binary two raw bytes.
		m.write(out, 2);
		return out.toByteArray();
	}

	private static IsoMessage parse(MessageFactory<IsoMessage> mfact, byte[] frame, int type, boolean binaryLength)
			throws Exception {
		return mfact.parseMessageStream(new ByteArrayInputStream(frame), type, 2, binaryLength);
	}

	private void assertRoundTrip(boolean binary) throws Exception {
		MessageFactory<IsoMessage> mfact = factory(binary);
		IsoMessage req = fullRequest(mfact);
		IsoMessage back = parse(mfact, write(req, binary), 0x200, binary);
		assertEquals(0x200, back.getType());
		// Fields 2 to 128, covering the secondary bitmap: presence and text form must match.
		for (int i = 2; i <= 128; i++) {
			assertEquals("field " + i, req.hasField(i), back.hasField(i));
			if (req.hasField(i)) {
				assertEquals("field " + i, req.getField(i).toString(), back.getField(i).toString());
			}
		}
		assertEquals("6225880012345678", back.getField(2).getValue());
		assertEquals("310000", back.getField(3).getValue());
		assertEquals(new BigDecimal("123.45"), back.getField(4).getValue());
		assertEquals("终端01    ", back.getField(41).getValue());
		assertEquals("商户ABC", back.getField(48).getValue());
		assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0xAB }, (byte[]) back.getField(35).getValue());
		assertEquals("001", back.getField(70).getValue());
	}

	@Test
	public void textAndBinaryMessagesRoundTrip() throws Exception {
		assertRoundTrip(false);
		assertRoundTrip(true);
	}

	private static IsoMessage smallMessage(MessageFactory<IsoMessage> mfact) {
		IsoMessage m = mfact.newMessage(0x800);
		m.setValue(2, "12345", IsoType.LLVAR, 0);
		m.setValue(3, "123", IsoType.NUMERIC, 6);
		m.setValue(41, "AB", IsoType.ALPHA, 4);
		return m;
	}

	@Test
	public void textMessageBytes() throws Exception {
		// 37 bytes: type, bitmap of fields 2, 3 and 41, "05"+LLVAR, zero-padded NUMERIC, padded ALPHA
		String expected = "0025" + "0800" + "6000000000800000" + "0512345" + "000123" + "AB  ";
		// Length 0025 is hex for 37, that is 4 type, 16 bitmap, 7, 6 and 4 characters; bitmap byte
		// 60 sets fields 2 and 3, and 80 in the sixth byte sets field 41.
		assertEquals(expected, new String(write(smallMessage(factory(false)), false), "US-ASCII"));
	}

	@Test
	public void binaryMessageBytes() throws Exception {
		MessageFactory<IsoMessage> mfact = factory(true);
		byte[] frame = write(smallMessage(mfact), true);
		// 0017 is hex for 23 bytes: type and NUMERIC take 2 and 3 BCD bytes, then an 8-byte
		// bitmap, length byte 05, and 12345 and AB as ASCII.
		String expected = "0017" + "0800" + "6000000000800000" + "05" + Converter.binToHexString("12345".getBytes())
				+ "000123" + Converter.binToHexString("AB  ".getBytes());
		assertEquals(expected, Converter.binToHexString(frame));
		assertEquals("12345", parse(mfact, frame, 0x800, true).getField(2).getValue());
	}

	@Test
	public void secondaryBitmapWhenFieldAbove64() throws Exception {
		IsoMessage m = factory(false).newMessage(0x200);
		m.setValue(3, "1", IsoType.NUMERIC, 6);
		m.setValue(70, "1", IsoType.NUMERIC, 3);
		String s = new String(write(m, false), "US-ASCII");
		// A0 sets bit 1, meaning a secondary bitmap follows, and field 3; 04 in the secondary's
		// first byte is field 70.
		assertEquals("0200" + "A000000000000000" + "0400000000000000" + "000001" + "001", s.substring(4));
	}

	@Test
	public void macHashSameBeforeAndAfterRoundTrip() throws Exception {
		for (boolean binary : new boolean[] { false, true }) {
			MessageFactory<IsoMessage> mfact = factory(binary);
			IsoMessage req = fullRequest(mfact);
			req.setValue(70, null, IsoType.NUMERIC, 3);
			byte[] hash = req.genXorHashForMac(null, 0, true, true);
			// The hash goes into field 64; with the last argument true the parsed copy must hash
			// the same despite now carrying 64, and with false it must hash differently.
			req.setValue(64, hash, IsoType.BINARY, 8);
			IsoMessage back = parse(mfact, write(req, true), 0x200, true);
			assertArrayEquals(hash, back.genXorHashForMac(null, 0, true, true));
			assertFalse(java.util.Arrays.equals(hash, back.genXorHashForMac(null, 0, true, false)));
			// Changing one field's value must change the hash.
			back.setValue(3, "310001", IsoType.NUMERIC, 6);
			assertFalse(java.util.Arrays.equals(hash, back.genXorHashForMac(null, 0, true, true)));
		}
	}

	@Test
	public void macHashIsXorOfZeroPaddedBlocks() throws Exception {
		byte[] data = Converter.hexStringToBin("0102030405060708" + "1020");
		// The 2-byte tail is padded with zeros to 1020000000000000, then XORed with the first
		// block: 01 xor 10 is 11 and 02 xor 20 is 22.
		assertEquals("1122030405060708", Converter.binToHexString(new IsoMessage().genXorHashForMac(data, 0, true, true)));
	}

	@Test
	public void unreadableMessagesFailWithParseException() throws Exception {
		MessageFactory<IsoMessage> mfact = factory(false);
		byte[] frame = write(smallMessage(mfact), false);
		String[] bad = {
				new String(frame, "US-ASCII").substring(0, 30), // shorter than its header says
				"0025" + new String(frame, "US-ASCII").substring(4).replace("6000", "7000"), // field 4 not in the config
				"0004" + "0810", // another message type
				"00ZZ", // header that is no number
		};
		for (String s : bad) {
			try {
				parse(mfact, s.getBytes("US-ASCII"), 0x800, false);
				fail("parsed: " + s);
			} catch (ParseException e) {
				// expected
			}
		}
		try {
			// A missing classpath config surfaces as IOException.
			ConfigParser.createFromClasspathConfig("no-such-config.xml");
			fail();
		} catch (IOException e) {
			// expected
		}
	}
}
