package com.torlabex.iso8583;

import com.torlabex.iso8583.util.Bcd;
import com.torlabex.iso8583.util.HexCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One field value with its type and length, and optionally the custom encoder of its class.
 * <p>The text form is what toString() returns: ALPHA padded with spaces, NUMERIC with leading
 * zeros, AMOUNT as 12 digits in cents, binary types as upper case hex. The LL/LLL types are
 * written behind their length: characters for LLVAR/LLLVAR in text form, bytes otherwise.</p>
 */
public class IsoValue<T> {
	private final IsoType type;
	private final T value;
	private final CustomField<T> encoder;
	private int length;
	private String encoding = System.getProperty("file.encoding");

	public IsoValue(IsoType t, T value, int len) {
		this(t, value, len, null);
	}

	/**
	 * The length is kept for the fixed-length types; for the others it is taken from the value.
	 */
	public IsoValue(IsoType t, T value, int len, CustomField<T> encoder) {
		this.type = t;
		this.value = value;
		this.encoder = encoder;
		this.length = t.needsLength() ? len : t.getLength();
	}

	/** Only for the types that need no length. */
	public IsoValue(IsoType t, T value, CustomField<T> encoder) {
		this(t, value, 0, encoder);
	}

	public IsoType getType() {
		return type;
	}

	public T getValue() {
		return value;
	}

	/** The fixed length, or the length of the variable types' value as the text form counts it. */
	public int getLength() {
		if (type.getPrefixDigits() == 0) {
			return length;
		}
		String s = toString();
		return type.isBinary() ? s.length() / 2 : s.length();
	}

	public void setCharacterEncoding(String value) {
		encoding = value;
	}

	@Override
	public String toString() {
		String s;
		if (encoder != null) {
			s = encoder.encodeField(value);
		} else if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			s = HexCodec.hexEncode(b, 0, b.length);
		} else if (type == IsoType.AMOUNT) {
			s = new BigDecimal(value.toString()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
		} else {
			s = value.toString();
		}
		switch (type) {
		case ALPHA:
			return pad(s, length, ' ', false);
		case NUMERIC:
		case AMOUNT:
			return pad(s, length, '0', true);
		case BINARY:
			return pad(s, length * 2, '0', false);
		default:
			return s;
		}
	}

	private static String pad(String s, int len, char c, boolean left) {
		if (s.length() > len) {
			if (left) {
				throw new IllegalArgumentException(String.format("Value '%s' is longer than %d", s, len));
			}
			return s.substring(0, len);
		}
		StringBuilder sb = new StringBuilder(len);
		if (!left) {
			sb.append(s);
		}
		for (int i = s.length(); i < len; i++) {
			sb.append(c);
		}
		return left ? sb.append(s).toString() : sb.toString();
	}

	/**
	 * Writes the field in text form, or in binary form: NUMERIC, AMOUNT and the length prefixes as
	 * BCD unless forceStringEncoding, binary types as raw bytes, through encodeBinaryField where the
	 * encoder has a binary form.
	 */
	@SuppressWarnings("unchecked")
	public void write(OutputStream out, boolean binary, boolean forceStringEncoding) throws IOException {
		String s = toString();
		byte[] body;
		if (binary && encoder instanceof CustomBinaryField) {
			body = ((CustomBinaryField<T>) encoder).encodeBinaryField(value);
		} else if (binary && type.isBinary()) {
			body = HexCodec.hexDecode(s);
		} else if (binary && !forceStringEncoding && (type == IsoType.NUMERIC || type == IsoType.AMOUNT)) {
			body = Bcd.encode(s);
		} else {
			body = s.getBytes(encoding);
		}
		int digits = type.getPrefixDigits();
		if (digits > 0) {
			int len = binary ? body.length : (type.isBinary() ? s.length() / 2 : s.length());
			String prefix = pad(Integer.toString(len), digits, '0', true);
			out.write(binary && !forceStringEncoding ? Bcd.encode(prefix) : prefix.getBytes(encoding));
		}
		out.write(body);
	}
}
