/*
 * Pins how Bcd packs digits right-aligned and how HexBcd also allows left alignment and hex
 * digits, plus the exceptions for too many digits, non-decimal nibbles and short buffers.
 */
package com.torlabex.iso8583.util;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

public class BcdTest {

	private static final byte[] B123 = { 0x01, 0x23 };

	@Test
	public void messageTypeRoundTrip() {
		assertEquals("0200", HexBcd.decodeToString(Bcd.encode("0200"), 0, 4));
	}

	@Test
	public void bcdRightAligned() {
		// Odd digit count gets a leading zero nibble, so 123 becomes 01 23.
		assertArrayEquals(B123, Bcd.encode("123"));
		byte[] buf = new byte[3];
		Bcd.encode("123", buf, 1);
		assertArrayEquals(new byte[] { 0, 0x01, 0x23 }, buf);
		assertEquals(123L, Bcd.decodeToLong(buf, 1, 3));
		assertEquals(BigInteger.valueOf(123), Bcd.decodeToBigInteger(buf, 1, 3));
		assertEquals(123L, Bcd.decodeToLong(B123));
		byte[] nines = new byte[10];
		java.util.Arrays.fill(nines, (byte) 0x99);
		// Ten bytes are 20 nines, beyond a long, so only BigInteger holds them.
		assertEquals(new BigInteger("99999999999999999999"), Bcd.decodeToBigInteger(nines));
		assertEquals(999999999999999999L, Bcd.decodeToLong(nines, 1, 18));
		try {
			Bcd.decodeToLong(nines);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// expected: 20 digits
		}
	}

	@Test
	public void hexBcdAlignment() {
		assertArrayEquals(B123, HexBcd.encode("123"));
		// true aligns left, padding the last nibble with 0: 12 30.
		assertArrayEquals(new byte[] { 0x12, 0x30 }, HexBcd.encode("123", true));
		assertArrayEquals(new byte[] { 0x12, (byte) 0xAB }, HexBcd.encode("12AB"));
		assertEquals("123", HexBcd.decodeToString(new byte[] { 0x12, 0x30 }, 3, true));
		assertEquals("123", HexBcd.decodeToString(B123, 0, 3));
		// Without a digit count every nibble is returned, leading zero included.
		assertEquals("0123", HexBcd.decodeToString(B123));
		byte[] buf = new byte[3];
		HexBcd.encode("12345", buf, true);
		assertEquals(12345L, HexBcd.decodeToLong(buf, 0, 5, true));
		assertEquals(BigInteger.valueOf(123), HexBcd.decodeToBigInteger(B123));
	}

	@Test
	public void hexBcdErrors() {
		try {
			HexBcd.decodeToLong(new byte[10], 0, 19);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
		try {
			// A and B are not decimal digits, so no long can be built.
			HexBcd.decodeToLong(new byte[] { 0x12, (byte) 0xAB });
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
		try {
			// Five digits need three bytes; two are too few.
			HexBcd.encode("12345", new byte[2]);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
	}
}
