package com.torlabex.iso8583.util;

import icp.utils.Converter;

/**
 * Hexadecimal text of byte buffers, upper case.
 */
public final class HexCodec {

	private HexCodec() {
	}

	public static String hexEncode(byte[] buffer, int pos, int len) {
		return Converter.binToHexString(buffer, pos, len);
	}

	/** An odd number of digits is read as if it had a leading 0. */
	public static byte[] hexDecode(String hex) {
		return hex.length() == 0 ? new byte[0] : Converter.hexStringToBin(hex);
	}
}
