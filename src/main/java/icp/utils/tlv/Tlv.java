/*
 * Models one TLV element as a Tag, a LengthOfValue and the value bytes. Every value setter and
 * constructor that takes a value calls updateLengthByValue, so the length always matches the value
 * size. parse fills all three parts from a buffer in tag, length, value order and returns the next
 * offset. toBinary writes them back in the same order.
 */
package icp.utils.tlv;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Tlv extends TlvParser {

	private Tag tag = null;

	private LengthOfValue valueLength = null;

	private byte[] value = null;

	public Tlv() {
		super();
	}

	/**
	 * Leaves value null with length 0, so toBinary and toString report "Value is null." until a
	 * value is set.
	 */
	public Tlv(byte[] tagId) {
		this();
		tag = new Tag(tagId);
		updateLengthByValue();
	}

	public Tlv(String tagId) {
		this();
		tag = new Tag(tagId);
		updateLengthByValue();
	}

	public Tlv(byte[] tagId, byte[] value) {
		this();
		tag = new Tag();
		tag.setTagId(tagId);
		this.value = value;
		updateLengthByValue();
	}

	public Tlv(String hexTagId, byte[] value) {
		this();
		tag = new Tag(hexTagId);
		setValue(value);
	}

	public Tlv(String hexTagId, String hexValue) {
		this();
		tag = new Tag(hexTagId);
		setValue(hexValue);
	}

	/**
	 * Replaces the LengthOfValue object rather than changing it; a null value counts as length 0.
	 */
	protected void updateLengthByValue() {
		valueLength = new LengthOfValue();
		if (value == null) {
			valueLength.setLength(0);
		} else {
			valueLength.setLength(value.length);
		}
	}

	/**
	 * Shares the source's tag array and value array, since the constructor it calls stores the
	 * references.
	 */
	public Tlv(Tlv tlv) {
		this(tlv.getTag().getTagId(), tlv.getValue());
	}

	/**
	 * For example, 9F 33 03 E0 F8 C8 at offset 0 reads the tag to offset 2 and the length 3 to
	 * offset 3, then copies three value bytes and returns 6.
	 */
	public int parse(byte[] binary, int offset) throws TlvException {
		tag = new Tag();
		offset = tag.parse(binary, offset);
		if (tag == null) {
			throw new TlvException("Parse error");
		}

		valueLength = new LengthOfValue();
		offset = valueLength.parse(binary, offset);
		if (valueLength == null) {
			throw new TlvException("Parse error");
		}

		int len = valueLength.getLength();
		// Rejects a length that runs past the end of the buffer, and a negative one, before
		// copying.
		if (len >= 0 && len <= binary.length - offset) {
			value = new byte[len];
			if (len > 0) {
				System.arraycopy(binary, offset, value, 0, len);
			}
		} else {
			throw new TlvException("Parse error");
		}

		return offset + len;
	}

	public byte[] toBinary() throws TlvException {
		if (tag == null)
			throw new TlvException("Tag is null.");
		if (valueLength == null)
			throw new TlvException("Length is null.");
		if (value == null)
			throw new TlvException("Value is null.");

		byte[] binTag = tag.toBinary();
		byte[] binLength = valueLength.toBinary();
		// The total comes from the stored length, which matches value.length because the two are
		// kept in step.
		int totalLength = binTag.length + binLength.length + valueLength.getLength();
		byte[] result = new byte[totalLength];
		int offset = 0;
		System.arraycopy(binTag, 0, result, offset, binTag.length);
		offset += binTag.length;
		System.arraycopy(binLength, 0, result, offset, binLength.length);
		offset += binLength.length;
		if ((value != null) && (value.length > 0)) {
			System.arraycopy(value, 0, result, offset, value.length);
		}
		return result;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		try {
			if (tag == null) {
				throw new TlvException("Tag is null.");
			}
			if (valueLength == null) {
				throw new TlvException("Length is null.");
			}
			if (value == null) {
				throw new TlvException("Value is null.");
			}
			buf.append("Tag: '");
			buf.append(tag.toHexString());
			buf.append("', ");
			buf.append("Length: ");
			buf.append(valueLength.getLength());
			buf.append(", ");
			buf.append("HexValue: '");
			buf.append(HexString.hexify(value, false));
			buf.append("'");
			return buf.toString();
		} catch (TlvException e) {
			return "(Error: " + e.getMessage() + ")";
		}
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public LengthOfValue getValueLength() {
		return valueLength;
	}

	protected void setValueLength(LengthOfValue valueLength) {
		this.valueLength = valueLength;
	}

	public void setValue(byte[] value) {
		this.value = value;
		updateLengthByValue();
	}

	public void setValue(String hexValue) {
		this.value = HexString.parseHexString(hexValue);
		updateLengthByValue();
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * Uses the platform default charset, and getAnsiStringValue decodes with the same default.
	 */
	public void setAnsiStringValue(String value) {
		setValue(value.getBytes());
	}

	public void setStringValue(String value, Charset charset) {
		setStringValue(value, charset.name());
	}

	/**
	 * An unknown charset name falls back to the default charset instead of failing.
	 */
	public void setStringValue(String value, String charsetName) {
		try {
			setValue(value.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			setValue(value.getBytes());
		}
	}

	public String getAnsiStringValue() {
		return new String(value);
	}

	public String getStringValue(Charset charset) {
		return getStringValue(charset.name());
	}

	public String getStringValue(String charsetName) {
		try {
			return new String(value, charsetName);
		} catch (UnsupportedEncodingException e) {
			return new String(value);
		}
	}

	/**
	 * Pads the digit string with 'F' up to an even length. With "12345" and len 5, len becomes 6
	 * and the hex "12345F" gives the bytes 12 34 5F. A len greater than the string adds more F
	 * nibbles.
	 */
	public void setBcdValue(String bcdValue, int len) {
		if (len % 2 == 1) {
			len++;
		}
		StringBuffer buf = new StringBuffer(bcdValue);
		while (buf.length() < len) {
			buf.append("F");
		}
		setValue(HexString.parseHexString(buf.toString()));

	}

	public void setBcdValue(String bcdValue) {
		setBcdValue(bcdValue, bcdValue.length());
	}

	/**
	 * Strips every trailing uppercase 'F' from the hex text, undoing the padding added by
	 * setBcdValue.
	 */
	public String getBcdValue() {
		StringBuffer buf = new StringBuffer(HexString.hexify(value, false));
		while ((buf.length() > 0) && (buf.charAt(buf.length() - 1) == 'F')) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}

}
