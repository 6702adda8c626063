package com.torlabex.iso8583.util;

import java.math.BigInteger;

/**
 * <p>Utility for hexadecimal BCD (Binary Coded Decimal) encoding and decoding.</p>
 * The default alignment of the encoded digits is RIGHT.
 */

public class HexBcd {

	/**
	 * Encode a numeric string into a byte array.
	 * @param value			The hexadecimal numeric string to encode.
	 * @param buf			The destination buffer to place the encoded content.
	 * @param offset		The initial offset of buffer 'buf' where the encoded content will go.
	 * @param alignLeft		True to LEFT align content in the encoded buffer.
	 */
	public static void encode(final String value, final byte[] buf, 
									  final int offset, final boolean alignLeft) {
		String hex;
		if (value.length() % 2 == 1) {
			// Odd input is padded with one '0' nibble: at the end for LEFT alignment, at the front
			// for RIGHT. For "123", LEFT gives 0x12 0x30 and RIGHT gives 0x01 0x23.
			hex = alignLeft ? value + "0" : "0" + value;
		} else {
			hex = value;
		}
	    // The padded string always has even length, so every output byte carries two digits.
	    byte[] r = HexCodec.hexDecode(hex);
	    // buf needs room for r.length bytes from offset. Otherwise System.arraycopy throws
	    // IndexOutOfBoundsException and nothing is copied.
	    System.arraycopy(r, 0, buf, offset, r.length);
	}
	
	/**
	 * <p>Encode a numeric string into a byte array, placing the encoded content beginning 
	 * at 'offset'. The encoding will be RIGHT aligned. Adds an extra 0 in front
	 * if there is an odd number of characters in 'value'.</p>
	 * @param value		The numeric string to encode. 
	 * @param buf		The destination buffer where the encoded content will go.
	 * @param offset	The initial offset of buffer 'buf' where the encoded content will go.
	 */
	public static void encode(final String value, final byte[] buf, final int offset) {
		encode(value, buf, offset, false);
	}
	
	/**
	 * <p>Encode a numeric string into a byte array. The numeric string is always 
	 * encoded starting at offset 0 of buffer 'buf'.</p>
	 * @param value		The numeric string to encode.
	 * @param buf		The destination buffer where the encoded content will go.
	 */
	public static void encode(final String value, final byte[] buf) {
		encode(value, buf, 0, false);
	}
	
	/**
	 * Encode a numeric string into a byte array, starting from offset 0 
	 * and using the appropriate side alignment as specified.
	 * @param value		The numeric string to encode.
	 * @param buf		The destination buffer where the encoded content will go.
	 * @param alignLeft	true to LEFT align content in the encoded buffer.
	 */
	public static void encode(final String value, final byte[] buf, final boolean alignLeft) {
		encode(value, buf, 0, alignLeft);
	}
	
	/**
	 * <p>Encode a numeric string into a newly allocated byte array.
	 * The buffer size will be value.length() / 2 + (value.length() % 2).</p>
	 * <p>With an odd number of characters, one half byte is filled with a 0:
	 * the first one with RIGHT alignment, the last one with LEFT alignment.</p>
	 * @param value		The numeric string to encode.
	 * @param alignLeft	true to LEFT align content in the encoded buffer, false to use RIGHT alignment.
	 */
	public static byte[] encode(final String value, final boolean alignLeft) {
		// This is ceil(length / 2). For example, 5 characters need 3 bytes, and 4 characters need
		// 2.
		int buflen = value.length() / 2 + (value.length() % 2);
		byte[] buf = new byte[buflen];
		encode(value, buf, 0, alignLeft);
		return buf;
	}
	
	/**
	 * Encode a numeric string into a newly allocated byte array.
	 * RIGHT alignment will be used by default regardless if an odd or even number of characters is specified.
	 * @param value		The numeric string to encode.
	 */
	public static byte[] encode(final String value) {
		return encode(value, false);
	}
		
	/**
	 * <p>Decode hexadecimal BCD content into a string.</p>
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param pos			The initial position in buffer where the field to decode begins.
	 * @param lenDigits		The number of digits in the field.
	 * @param alignLeft		True to LEFT align content in the encoded buffer.
	 * @return				The string corresponding to the decoded BCD field.
	 */
	public static String decodeToString(final byte[] buf, final int pos, 
										final int lenDigits, final boolean alignLeft) {
		// Bytes to read are ceil(lenDigits / 2). The hex string then has twice that many
		// characters, one more than lenDigits when the count is odd.
		int len = lenDigits / 2 + (lenDigits % 2);
		String hex = HexCodec.hexEncode(buf, pos, len);
		String r;
		if (lenDigits % 2 == 1) {
			// Drop the padding nibble on the side matching the alignment. For lenDigits 3, RIGHT
			// turns "0123" into "123", and LEFT turns "1230" into "123".
			r = alignLeft ? hex.substring(0, lenDigits) : hex.substring(1, lenDigits + 1);
		} else {
			r = hex;
		}
		return r;
	}

	/**
	 * <p>Decode hexadecimal BCD content into a string.
	 * RIGHT alignment will be used by default.</p>
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param pos			The initial position in buffer where the field to decode begins.
	 * @param lenDigits		The number of digits in the field.
	 * @return				The string corresponding to the decoded BCD field.
	 */
	public static String decodeToString(final byte[] buf, final int pos, 
								final int lenDigits) {
		return decodeToString(buf, pos, lenDigits, false);
	}
	
	/**
	 * <p>Decode hexadecimal BCD content into a string. The content of the
	 * encoded buffer to decode will begin at position 0.</p>
	 * <p>RIGHT alignment will be used by default.</p>
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param lenDigits		The number of digits in the field.
	 * @return				The string corresponding to the decoded BCD field.
	 */
	public static String decodeToString(final byte[] buf, final int lenDigits) {
		return decodeToString(buf, 0, lenDigits, false);
	}
	
	/**
	 * <p>Decode hexadecimal BCD content into a string. The content of the
	 * encoded buffer to decode will begin at position 0.</p>
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param lenDigits		The number of digits in the field.
	 * @param alignLeft		True to LEFT align content in the encoded buffer.
	 * @return				The string corresponding to the decoded BCD field.
	 */
	public static String decodeToString(final byte[] buf, final int lenDigits, 
										final boolean alignLeft) {
		return decodeToString(buf, 0, lenDigits, alignLeft);
	}

	/**
	 * <p>Decode hexadecimal BCD content into a string. 
	 * The buffer to decode will be used from the starting position 0 and using its
	 * entire length.</p>
	 * <p>RIGHT alignment will be used by default.</p>
	 * @param buf		The buffer with the hexadecimal BCD field to decode. 
	 * @return			The numeric string corresponding to the decoded BCD field.
	 */
	public static String decodeToString(final byte[] buf) {
		// The digit count is always even here, so no padding nibble is removed.
		return decodeToString(buf, 0, buf.length * 2, false);
	}
	
	/**
	 * <p>Decode a hexadecimal BCD field into a primitive long.
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param pos			The initial position in buffer where the field to decode begins.
	 * @param lenDigits		The number of digits in the field.
	 * @param alignLeft		True to LEFT align content in the encoded buffer.
	 * @return				The decoded field as a primitive long.
	 * @throws				IndexOutOfBoundsException When the length of the buffer is too long to parse into a long.
	 */
	public static long decodeToLong(final byte[] buf, final int pos, 
			final int lenDigits, final boolean alignLeft)
	    throws IndexOutOfBoundsException {
		// Checked before decoding, so fields over 18 digits fail without reading the buffer. 18
		// digits always fit in a long.
		if (lenDigits > 18) {
			throw new IndexOutOfBoundsException("Buffer too big to decode as long");
		}
		String hex = decodeToString(buf, pos, lenDigits, alignLeft);
		// Long.parseLong accepts leading zeros but throws NumberFormatException if any digit is A
		// to F.
		return Long.parseLong(hex);
	}
	
	
	/**
	 * <p>Decode a hexadecimal BCD field into a primitive long using RIGHT alignment.
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param pos			The initial position in buffer where the field to decode begins.
	 * @param lenDigits		The number of digits in the field.
	 * @return				The decoded field as a primitive long.
	 * @throws				IndexOutOfBoundsException When the length of the buffer is too long to parse into a long.
	 */
	public static long decodeToLong(final byte[] buf, final int pos, 
			final int lenDigits)
	    throws IndexOutOfBoundsException {
		return decodeToLong(buf, pos, lenDigits,false);
	}
	
	/**
	 * Decode a hexadecimal BCD field into a primitive long. This will consume
	 * the entire buffer passed in parameter as a whole buffer. 
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @return				The decoded field as a primitive long.
	 * @throws				IndexOutOfBoundsException When the buffer is too long to parse into a long. 
	 */
	public static long decodeToLong(final byte[] buf)
	    throws IndexOutOfBoundsException {
		// Buffers longer than 9 bytes exceed 18 digits and throw.
		return decodeToLong(buf, 0, buf.length * 2);
	}

	
	/**
	 * Decode a hexadecimal BCD field into a BigInteger.
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @param pos			The initial position in buffer where the field to decode begins.
	 * @param lenDigits		The number of digits in the field.
	 * @param alignLeft		True to LEFT align content in the encoded buffer.
	 * @return				The decoded field as a BigInteger.
	 * @throws				NumberFormatException When content is not parsable.
	 */
	public static BigInteger decodeToBigInteger(final byte[] buf, final int pos,
			final int lenDigits, final boolean alignLeft) {
		String hex = decodeToString(buf, pos, lenDigits, alignLeft);
		// Unlike the long variant this has no digit limit. Any digit from A to F still throws
		// NumberFormatException.
		return new BigInteger(hex);
	}
	

	  /**
	   * Decode a hexadecimal BCD field into a BigInteger, beginning at position 'pos'
	   * of the buffer 'buf' with the length passed, using RIGHT alignment.
	   * @param buf			The buffer with the hexadecimal BCD field to decode.
	   * @param pos			The initial position in buffer where the field to decode begins.
	   * @param lenDigits		The number of digits in the field.
	   * @return			 	The decoded field as a BigInteger.
	   * @throws			 	NumberFormatException When content is not parsable. 
	   */
	  public static BigInteger decodeToBigInteger(final byte[] buf,
	      final int pos, final int lenDigits) {
		  return decodeToBigInteger(buf, pos, lenDigits, false);
	  }
	  
	  
	/**
	 * Decode a hexadecimal BCD field into a BigInteger. This will consume
	 * the entire buffer passed in parameter as a whole buffer. 
	 * @param buf			The buffer with the hexadecimal BCD field to decode.
	 * @return				The decoded field as BigInteger.
	 * @throws				NumberFormatException When content is not parsable. 
	 */
	  
	public static BigInteger decodeToBigInteger(final byte[] buf) {
		// Consumes the whole buffer as buf.length * 2 digits with RIGHT alignment, so a leading
		// '0' nibble is kept as a digit.
		return decodeToBigInteger(buf, 0, buf.length * 2);
	}
}
