/*
 * Hex helpers over Converter: byteArrayToHex gives one line, prettyPrintHex a dump of 16 bytes per
 * row; null or empty data gives an empty dump.
 */
package icp.utils;

/**
 * 十六进制显示工具
 */
public class HexUtils {

	public static String byteArrayToHex(byte[] data, boolean toLowerCase) {
		return Converter.binToHexString(data, toLowerCase);
	}

	/**
	 * 每行16字节: 偏移, 十六进制, 可显示字符(其余显示为'.')
	 */
	public static String prettyPrintHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; data != null && i < data.length; i += 16) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(String.format("%04X: ", i));
			String hex = Converter.binToHexString(data, i, 16);
			for (int j = 0; j < 16; j++) {
				// On a short last row each missing byte becomes three spaces so the text column
				// lines up; 20 bytes end with row 0010 holding 4 pairs.
				sb.append(j * 2 < hex.length() ? hex.substring(j * 2, j * 2 + 2) + " " : "   ");
			}
			sb.append(" ");
			for (int j = i; j < i + 16 && j < data.length; j++) {
				sb.append(data[j] >= 0x20 && data[j] < 0x7F ? (char) data[j] : '.');
			}
		}
		return sb.toString();
	}
}
