/*
 * Static shortcuts that hand hex text and byte arrays straight to Converter.
 */
package icp.utils.tlv;

import icp.utils.Converter;

public class HexString {

	public static byte[] parseHexString(String hex) {
		return Converter.hexStringToBin(hex);
	}

	public static String hexify(byte[] data, boolean toLowerCase) {
		return Converter.binToHexString(data, toLowerCase);
	}
}
