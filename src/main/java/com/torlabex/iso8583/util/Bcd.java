package com.torlabex.iso8583.util;

import java.math.BigInteger;

/**
 * Class to help encode and decode Binary Coded Decimals. Multiple utility
 * methods for numeric parsing and formatting.
 * By default, the encoding is RIGHT aligned. So you'll usually left pad with zeros.
 */
public final class Bcd {

  /** Private constructor so that it cannot be instantiated. */
  private Bcd() {
  }

  /**
   * Decodes a BCD encoded buffer into a primitive long.
   * By default, the encoding is RIGHT aligned.
   * @param buf The buffer to decode.
   * @param pos Position where the BCD field begins.
   * @param lenDigits The number of BCD digits encoded in the buffer. The buffer can then be half the size or
 	  *                  half the size + 1 (if there's an odd number of digits).
   * @return The long value.
   * @throws IndexOutOfBoundsException If the buffer is too long to parse into a long.
   */
  public static long decodeToLong(final byte[] buf, final int pos, final int lenDigits)
      throws IndexOutOfBoundsException {
    // A long holds at most 18 full decimal digits, so 19 or more could overflow. The whole-buffer
    // overload therefore throws for buffers longer than 9 bytes.
    if (lenDigits > 18) {
      throw new IndexOutOfBoundsException("Buffer too big to decode as long");
    }
    // Two BCD digits per byte; the least significant byte is the last one.
    long power = 1;
    long l = 0;
    // loop in reverse, two digits per byte (the least significant byte is at the end)
    for (int i = pos + (lenDigits / 2) + (lenDigits % 2) - 1; i >= pos; i--) {
      // The low nibble is the less significant digit of the pair, so it takes the current power
      // before the high nibble.
      l += (buf[i] & 0x0f) * power;
      power *= 10;
      // With an odd digit count, the high nibble of the first byte is still added. Right alignment
      // keeps it 0, so it adds nothing.
      l += ((buf[i] & 0xf0) >> 4) * power;
      power *= 10;
    }
    return l;
  }

  /**
   * Transforms the whole buffer into a primitive long.
   * This will double the number of BCD-digits with respect to the buffer length: The buffer
   * can be half the size or half the size + 1 (if there's an odd number of digits).
   * By default, the encoding is RIGHT aligned.
   * @param	buf The complete buffer to be decoded.
   */
  public static long decodeToLong(final byte[] buf) throws IndexOutOfBoundsException {
    // Every byte is read as two digits, so the count is always even. A 9-byte buffer gives 18
    // digits, the largest accepted.
    return decodeToLong(buf, 0, buf.length * 2);
  }

  /**
   * <p>Encodes a number string into BCD octets starting at offset 0.
   * By default, the encoding is RIGHT aligned.</p>
   * <p>In order to encode the string, this method will use value.length characters.
   * In case of an odd number of characters, the first octet only holds the first digit.</p>
   * @param value A non-null number string. Bad things will happen
   * if a non-numeric string is used.
   * @param buf A buffer of at least value.length / 2 + value.length % 2 octets.
   */
  public static void encode(final String value, final byte[] buf) {
    encode(value, buf, 0);
  }

  /**
   * <p>Encodes a number string into BCD octets at a given offset in the specified buffer.
   * By default, the encoding is RIGHT aligned.</p>
   * <p>In order to encode the string, this method will use value.length characters.
   * In case of an odd number of characters, it'll insert a 0 in front.</p>
   * @param value A non-null number string. Bad things will happen
   * if a non-numeric string is used.
   * @param buf The BCD variable length field location in the message buffer.
   * @param offset The offset in 'buf' where this field should be encoded.
   */
  public static void encode(final String value, final byte[] buf, final int offset) {
    int charpos = 0;
    int bufpos = offset;
    if (value.length() % 2 == 1) {
      // With an odd length, the first digit sits alone in the low nibble and the high nibble stays
      // 0 (right alignment). For example, "123" becomes 0x01 0x23.
      buf[bufpos] = (byte)(value.charAt(charpos) - 0x30);
      charpos++;
      bufpos++;
    }
    while (charpos < value.length()) {
      // Subtracting 0x30 maps '0'..'9' to 0..9. The first character of each pair goes to the high
      // nibble.
      buf[bufpos] = (byte)(((value.charAt(charpos) - 0x30) << 4)
    		  	| (value.charAt(charpos + 1) - 0x30));
      charpos += 2;
      bufpos++;
    }
  }

  /**
   * <p>Encodes a number string into a newly allocated BCD byte array.
   * By default, the encoding is RIGHT aligned.</p>
   * <p>If the input string isn't an even number of characters, it'll add an extra 0
   * in front.</p>
   * @param value A non-null numeric string.
   */
  public static byte[] encode(final String value) {
	int strLen = value.length();
	// Padding to even length makes the buffer exactly half the digit count: "123" becomes "0123",
	// which fills 2 bytes.
	final String encodeAs = (strLen % 2 == 1)  ? "0" + value : value; 
    final byte[] buf = new byte[encodeAs.length() / 2];
    encode(encodeAs, buf);
    return buf;
  }

  /**
   * Decode a BCD encoded buffer into a BigInteger.
   * By default, the encoding is RIGHT aligned.
   * @param buf The buffer to decode.
   * @param pos The index in 'buf' where the BCD field starts.
   * @param lenDigits The number of BCD digits encoded in the buffer. The buffer can then be have half
   * 				  the size or half the size + 1 (if there's an odd number of digits).
   * @return The BigInteger value.
   * @throws IndexOutOfBoundsException If the buffer is shorter than the given digits.
   */
  public static BigInteger decodeToBigInteger(final byte[] buf, final int pos,
      final int lenDigits) throws IndexOutOfBoundsException {
    final char[] bufDigits = new char[lenDigits + lenDigits % 2];
    int start = 0;
    for (int i = pos; i < pos + (lenDigits / 2) + (lenDigits % 2); i++) {
      // High nibble first, so the string reads most significant digit first. Right-aligned padding
      // shows up as a leading '0'.
      bufDigits[start++] = (char)(((buf[i] & 0xf0) >> 4) + 0x30);
      bufDigits[start++] = (char)((buf[i] & 0x0f) + 0x30);
    }
    // Leading zeros from padding do not change the parsed value.
    return new BigInteger(new String(bufDigits));
  }

  /**
   * Transforms the whole buffer into a BigInteger.
   * This will double the number of BCD-digits with respect to the buffer length: The buffer
   * can be half the size or half the size + 1 (if there's an odd number of digits).
   * By default, the encoding is RIGHT aligned.
   * @param buf The whole buffer to parse.
   */
  public static BigInteger decodeToBigInteger(final byte[] buf)
      throws IndexOutOfBoundsException {
    // Decodes two digits per byte over the whole buffer, with no length limit.
    return decodeToBigInteger(buf, 0, buf.length * 2);
  }

}
