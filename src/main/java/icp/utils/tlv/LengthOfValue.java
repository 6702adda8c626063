/*
 * Encodes and decodes the length field of a TLV element. A byte below 0x80 is the length itself.
 * Otherwise the low seven bits count the big-endian bytes that follow. parse reads this form at an
 * offset and stores the value, while toBinary and getLengthSize produce and measure the shortest
 * form for up to three length bytes.
 */
package icp.utils.tlv;

public class LengthOfValue extends TlvParser {

	private int length;

	public LengthOfValue() {
		super();
		length = 0;
	}

	/**
	 * Returns the offset just past the length field. For example, 82 01 2C gives numBytes 2, then
	 * len (1*256)+0x2C = 300, and the returned offset is the start plus 3.
	 */
	public int parse(byte[] binary, int offset) {

		int len = 0;

		if (binary[offset] == (byte) 0x80)
			len = 128;
		else if ((binary[offset] & ((byte) 0x80)) == 0)
			len += binary[offset];
		else {
			int numBytes = binary[offset] & ((byte) 0x07F);
			int octet = 0;
			while (numBytes-- > 0) {
				octet = binary[++offset];
				// Java bytes are signed, so 0x80 to 0xFF arrive as negative numbers and are
				// shifted back into 128 to 255.
				if (octet < 0) {
					octet += 0x100;
				}
				len += octet;
				if (numBytes > 0) {
					len *= 256;
				}
			}
		}
		this.length = len;
		offset++;
		return offset;
	}

	@Override
	public byte[] toBinary() {
		byte[] binary = null;
		int offset = 0;
		do {
			if (length < 128) {
				binary = new byte[1];
				binary[offset] = (byte) length;
				break;
			}
			if (length < 256) {
				binary = new byte[2];
				binary[offset] = (byte) 0x81;
				offset++;
				binary[offset] = (byte) length;
				break;
			}
			if (length < 0x10000) {
				binary = new byte[3];
				binary[offset] = (byte) 0x82;
				offset++;
				binary[offset] = (byte) (length / 256);
				offset++;
				binary[offset] = (byte) (length % 256);
				break;
			}
			if (length < 0x1000000) {
				binary = new byte[4];
				binary[offset] = (byte) 0x83;
				offset++;
				binary[offset] = (byte) (length / 65536);
				offset++;
				// The cast keeps only the low eight bits of length/256, which is the middle byte.
				binary[offset] = (byte) (length / 256);
				offset++;
				binary[offset] = (byte) (length % 256);
			}
		} while (false);
		return binary;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Byte count that toBinary would write, with 0 for lengths it cannot encode. TlvMap uses this
	 * count to size its output.
	 */
	public int getLengthSize() {
		if (length < 128)
			return 1;
		else if (length < 256)
			return 2;
		else if (length < 0x10000)
			return 3;
		else if (length < 0x1000000)
			return 4;
		else
			return 0;
	}

	public String toString() {
		return "" + length;
	}

}
