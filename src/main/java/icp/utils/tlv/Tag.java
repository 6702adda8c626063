/*
 * Holds a TLV tag as raw bytes. It is parsed from a buffer, where the first byte decides whether
 * one or two bytes belong to the tag, or set from bytes or hex text.
 */
package icp.utils.tlv;

public class Tag extends TlvParser {

	private byte[] tagId = null;

	public int getTagSize() {
		return (tagId == null ? 0 : tagId.length);
	}

	public byte[] getTagId() {
		return tagId;
	}

	public void setTagId(byte[] tagId) {
		this.tagId = tagId;
	}

	public void setTagId(String hexTagId) {
		this.tagId = HexString.parseHexString(hexTagId);
	}

	/**
	 * Returns the stored array itself, so changing it changes this tag.
	 */
	public byte[] toBinary() {
		return tagId;
	}

	/**
	 * If the low five bits of the first byte are all set, exactly one more byte is read: 9F 33
	 * gives a two-byte tag, 95 a one-byte tag. Returns the offset after the tag.
	 */
	public int parse(byte[] binary, int offset) {
		byte firstByte = binary[offset];
		if ((firstByte & ((byte) 0x1F)) == 0x1F) {
			byte secondByte = binary[++offset];
			tagId = new byte[] { firstByte, secondByte };
		} else {
			tagId = new byte[] { firstByte };
		}
		offset++;
		return offset;
	};

	public String toString() {
		try {
			return toHexString();
		} catch (TlvException e) {
			return "(Error: " + e.getMessage() + ")";
		}
	}

	public Tag() {
		super();
	}

	public Tag(byte[] tagId) {
		super();
		setTagId(tagId);
	}

	public Tag(String tagId) {
		super();
		setTagId(tagId);
	}

}
