package com.torlabex.iso8583;

import com.torlabex.iso8583.util.Bcd;
import com.torlabex.iso8583.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An ISO 8583 message: its type and fields 2 to 128. It is written as the message type, the
 * bitmap (with the secondary bitmap when a field above 64 is present) and the fields in
 * ascending order, in text form or in binary form.
 */
public class IsoMessage {
	private int type;
	private final IsoValue<?>[] fields = new IsoValue<?>[129];
	private boolean binary;
	private boolean binaryLength;
	private boolean binaryBitmap;
	private boolean doubleLenMsgType;
	private String encoding = System.getProperty("file.encoding");

	public IsoMessage() {
	}

	public IsoMessage(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean hasField(int field) {
		return field > 1 && field < fields.length && fields[field] != null;
	}

	public IsoValue<?> getField(int field) {
		return hasField(field) ? fields[field] : null;
	}

	/** Sets or, with a null value, removes a field. */
	public IsoMessage setField(int field, IsoValue<?> value) {
		if (field < 2 || field >= fields.length) {
			throw new IndexOutOfBoundsException("Field number must be between 2 and 128: " + field);
		}
		if (value != null) {
			value.setCharacterEncoding(encoding);
		}
		fields[field] = value;
		return this;
	}

	public IsoMessage setValue(int field, Object value, IsoType t, int length) {
		return setField(field, value == null ? null : new IsoValue<Object>(t, value, length));
	}

	public void setBinary(boolean flag) {
		binary = flag;
	}

	/** True to write the length header as big-endian binary, false as hexadecimal digits. */
	public void setBinaryLength(boolean flag) {
		binaryLength = flag;
	}

	/** True to write the bitmap as bytes even in a text message. */
	public void setBinaryBitmap(boolean flag) {
		binaryBitmap = flag;
	}

	/** True to write the message type of a binary message as 4 characters instead of 2 BCD bytes. */
	public void setDoubleLenMsgType(boolean flag) {
		doubleLenMsgType = flag;
	}

	public void setCharacterEncoding(String value) {
		encoding = value;
	}

	/**
	 * Writes the message behind a length header of lengthBytes bytes: big-endian binary when
	 * binaryLength is set, else 2*lengthBytes hexadecimal digits.
	 */
	public void write(OutputStream out, int lengthBytes) throws IOException {
		byte[] data = writeData();
		if (lengthBytes > 0) {
			if (binaryLength) {
				for (int i = lengthBytes - 1; i >= 0; i--) {
					out.write(data.length >> (8 * i));
				}
			} else {
				out.write(String.format("%0" + (lengthBytes * 2) + "X", data.length).getBytes("US-ASCII"));
			}
		}
		out.write(data);
	}

	/** The message type, bitmap and fields, without a length header. */
	public byte[] writeData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeType(out);
		writeBitmap(out, false);
		writeFields(out, 128);
		return out.toByteArray();
	}

	private void writeType(OutputStream out) throws IOException {
		String s = String.format("%04x", type);
		out.write(binary && !doubleLenMsgType ? Bcd.encode(s) : s.getBytes("US-ASCII"));
	}

	private void writeBitmap(OutputStream out, boolean withMac) throws IOException {
		boolean secondary = false;
		for (int i = 65; i <= 128; i++) {
			secondary |= fields[i] != null;
		}
		byte[] bitmap = new byte[secondary ? 16 : 8];
		for (int i = 2; i <= bitmap.length * 8; i++) {
			if (fields[i] != null || (i == 64 && withMac)) {
				bitmap[(i - 1) / 8] |= 0x80 >> ((i - 1) % 8);
			}
		}
		if (secondary) {
			bitmap[0] |= 0x80;
		}
		out.write(binary || binaryBitmap ? bitmap : HexCodec.hexEncode(bitmap, 0, bitmap.length).getBytes("US-ASCII"));
	}

	private void writeFields(OutputStream out, int last) throws IOException {
		for (int i = 2; i <= last; i++) {
			if (fields[i] != null) {
				fields[i].write(out, binary, false);
			}
		}
	}

	/**
	 * The XOR of the 8-byte blocks (the last one padded with zeros) of the data to be signed.
	 * @param buf the data to hash from offset on; null to hash this message as written, from its
	 *            type (includeMsgType) or its bitmap up to but without field 64
	 * @param offset where the data starts in buf
	 * @param withMac true to count the bitmap with field 64 present, as the signed message will be
	 *            sent, also when field 64 is not set yet
	 * @param includeMsgType true to start the data with the message type
	 */
	public byte[] genXorHashForMac(byte[] buf, int offset, boolean withMac, boolean includeMsgType)
			throws IOException {
		if (buf == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (includeMsgType) {
				writeType(out);
			}
			writeBitmap(out, withMac);
			writeFields(out, 63);
			buf = out.toByteArray();
			offset = 0;
		}
		byte[] hash = new byte[8];
		for (int i = offset; i < buf.length; i++) {
			hash[(i - offset) % 8] ^= buf[i];
		}
		return hash;
	}

	/** A readable dump of the message for the logs. */
	public String prettyPrint() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Message type: %04x%n", type));
		for (int i = 2; i < fields.length; i++) {
			if (fields[i] != null) {
				sb.append(String.format("  [%3d] %-7s %3d: %s%n", i, fields[i].getType(),
						fields[i].getLength(), fields[i].toString()));
			}
		}
		return sb.toString();
	}
}
