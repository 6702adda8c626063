/*
 * Reads each field in three steps. readPrefix gives the length, either the fixed length or the
 * number in the LL/LLL prefix. bodyBytes turns that length into the bytes the body takes after the
 * prefix. parse decodes those bytes to text and then to the value it wraps in an IsoValue.
 * getFieldLength runs the first two steps so that MessageFactory can step over the field. The
 * encoding must match the one used to write, because character counts become byte counts through
 * it.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.CustomBinaryField;
import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.util.HexBcd;
import com.torlabex.iso8583.util.HexCodec;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.ParseException;

/**
 * Reads one field of a type from a message buffer, in text form (parse) or in binary form
 * (parseBinary), as IsoValue writes it. ALPHA and LLVAR/LLLVAR lengths count characters in text
 * form; NUMERIC values come back as their digit strings, AMOUNT as BigDecimal and the binary types
 * as byte arrays.
 */
public abstract class FieldParseInfo {
	protected final IsoType type;
	protected final int length;
	private String encoding = System.getProperty("file.encoding");
	private boolean forceStringDecoding = false;

	protected FieldParseInfo(IsoType t, int len) {
		type = t;
		// As in IsoValue, the length is kept for the fixed types, is 12 for AMOUNT and is 0 for
		// the LL/LLL types.
		length = t.needsLength() ? len : t.getLength();
	}

	public static FieldParseInfo getInstance(IsoType t, int len) {
		switch (t) {
		case ALPHA:
			return new AlphaParseInfo(len);
		case NUMERIC:
			return new NumericParseInfo(len);
		case BINARY:
			return new BinaryParseInfo(len);
		case AMOUNT:
			return new AmountParseInfo();
		case LLVAR:
			return new LlvarParseInfo();
		case LLLVAR:
			return new LllvarParseInfo();
		case LLBIN:
			return new LlbinParseInfo();
		// After the seven cases above, only LLLBIN reaches the default.
		default:
			return new LllbinParseInfo();
		}
	}

	public void setCharacterEncoding(String value) {
		encoding = value;
	}

	public String getCharacterEncoding() {
		return encoding;
	}

	/** True to read NUMERIC, AMOUNT and length prefixes as digits in binary form too. */
	public void setForceStringDecoding(boolean flag) {
		forceStringDecoding = flag;
	}

	public IsoValue<?> parse(int field, byte[] buf, int pos, CustomField custom)
			throws ParseException, UnsupportedEncodingException {
		return parse(field, buf, pos, custom, false);
	}

	public IsoValue<?> parseBinary(int field, byte[] buf, int pos, CustomField custom)
			throws ParseException, UnsupportedEncodingException {
		return parse(field, buf, pos, custom, true);
	}

	/** The bytes that the field takes at pos, its length prefix included. */
	public int getFieldLength(byte[] buf, int pos, boolean binary)
			throws ParseException, UnsupportedEncodingException {
		int start = pos + prefixBytes(binary);
		return start - pos + bodyBytes(buf, start, readPrefix(buf, pos, binary), binary);
	}

	private boolean bcd(boolean binary) {
		return binary && !forceStringDecoding;
	}

	private int prefixBytes(boolean binary) {
		int digits = type.getPrefixDigits();
		// In BCD an LL prefix takes 1 byte and an LLL prefix takes (3+1)/2 = 2 bytes; in text form
		// each digit takes one byte.
		return bcd(binary) ? (digits + 1) / 2 : digits;
	}

	private int readPrefix(byte[] buf, int pos, boolean binary) throws ParseException {
		int digits = type.getPrefixDigits();
		if (digits == 0) {
			return length;
		}
		check(buf, pos, prefixBytes(binary));
		String s = bcd(binary) ? HexBcd.decodeToString(buf, pos, digits) : new String(buf, pos, digits);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid length prefix '" + s + "'", pos);
		}
	}

	/** The bytes of the field's body, given its length in characters, digits or bytes. */
	private int bodyBytes(byte[] buf, int start, int len, boolean binary)
			throws ParseException, UnsupportedEncodingException {
		int n;
		if (type == IsoType.NUMERIC || type == IsoType.AMOUNT) {
			// Digits are packed two per byte in BCD, so 6 digits take 3 bytes and an odd 3 digits
			// take 2.
			n = bcd(binary) ? (len + 1) / 2 : len;
		} else if (type.isBinary()) {
			// Binary types count bytes, which are raw in binary form and two hex characters each
			// in text form.
			n = binary ? len : len * 2;
		} else if (binary && type != IsoType.ALPHA) {
			n = len;
		} else {
			// Characters: decode enough bytes for them, then count the bytes that they take.
			int max = Math.min(buf.length - start,
					(int) Math.ceil(len * Charset.forName(encoding).newEncoder().maxBytesPerChar()));
			// The guard against a negative size lets a start past the buffer end reach the error
			// below instead of failing inside String.
			String s = new String(buf, start, Math.max(max, 0), encoding);
			if (s.length() < len) {
				throw new ParseException(String.format("Insufficient data for %d characters", len), start);
			}
			// Re-encoding only the first len characters gives their exact byte count, even when
			// fewer than the maximum bytes per character were used.
			n = s.substring(0, len).getBytes(encoding).length;
		}
		check(buf, start, n);
		return n;
	}

	private static void check(byte[] buf, int pos, int n) throws ParseException {
		if (pos < 0 || pos + n > buf.length) {
			throw new ParseException(String.format("Insufficient data: %d bytes needed at %d", n, pos), pos);
		}
	}

	@SuppressWarnings("unchecked")
	private IsoValue<?> parse(int field, byte[] buf, int pos, CustomField custom, boolean binary)
			throws ParseException, UnsupportedEncodingException {
		int start = pos + prefixBytes(binary);
		int len = readPrefix(buf, pos, binary);
		int n = bodyBytes(buf, start, len, binary);
		String text;
		if (bcd(binary) && (type == IsoType.NUMERIC || type == IsoType.AMOUNT)) {
			// BCD is decoded to exactly len digits, so a padding nibble in an odd-length value is
			// dropped.
			text = HexBcd.decodeToString(buf, start, len);
		} else if (binary && type.isBinary()) {
			// Raw bytes go through hex text, so the value branch below decodes both forms the same
			// way.
			text = HexCodec.hexEncode(buf, start, n);
		} else {
			text = new String(buf, start, n, encoding);
		}
		Object value;
		if (custom != null) {
			// A custom binary decoder gets the raw bytes of the body; any other decoder gets the
			// text.
			value = binary && custom instanceof CustomBinaryField
					? ((CustomBinaryField) custom).decodeBinaryField(buf, start, n) : custom.decodeField(text);
			// A custom decoder that returns null stops the parse.
			if (value == null) {
				throw new ParseException("Cannot decode custom field " + field, start);
			}
		} else if (type.isBinary()) {
			value = HexCodec.hexDecode(text);
		} else if (type == IsoType.AMOUNT) {
			try {
				// The 12 digits are cents, so "000000012345" becomes 123.45.
				value = new BigDecimal(text).movePointLeft(2);
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid amount '" + text + "' in field " + field, start);
			}
		} else {
			value = text;
		}
		// For the LL/LLL types the length here is 0, and IsoValue takes their length from the
		// value.
		IsoValue<Object> v = new IsoValue<Object>(type, value, length, custom);
		v.setCharacterEncoding(encoding);
		return v;
	}
}
