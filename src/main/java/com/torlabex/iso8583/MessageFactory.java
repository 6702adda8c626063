/*
 * Keeps the parse guides for each message type, the links from request to response types, the
 * custom decoders and the format flags. It copies those flags and the encoding onto every message
 * it creates. parseMessageStream reads the length header and the body. parseMessage then checks
 * the message type, reads one or two bitmaps and walks the set bits in ascending order. Each field
 * is parsed at a running position that moves forward by the bytes that field took. A guide must be
 * registered with setParseMap before its type can be parsed, and a set bit with no entry in the
 * guide fails the parse.
 */
package com.torlabex.iso8583;

import com.torlabex.iso8583.parse.FieldParseInfo;
import com.torlabex.iso8583.util.HexBcd;
import com.torlabex.iso8583.util.HexCodec;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates messages and parses them with the fields that the message config gives for each
 * message type.
 */
public class MessageFactory<T extends IsoMessage> {
	/**
	 * The outer key is the message type as an int (0x200 for "0200"), and the inner key is the
	 * field number.
	 */
	private final Map<Integer, Map<Integer, FieldParseInfo>> parseMap = new HashMap<Integer, Map<Integer, FieldParseInfo>>();
	private final Map<Integer, Integer> responseTypes = new HashMap<Integer, Integer>();
	/**
	 * The setter may set this map to null, and parseMessage then parses with no custom decoders.
	 */
	private Map<Integer, CustomField> customFields = new HashMap<Integer, CustomField>();
	private boolean assignDate;
	private boolean useBinary;
	private boolean binaryBitmap;
	private boolean doubleLenMsgType;
	private String encoding = System.getProperty("file.encoding");

	/** A new message of the type, with field 7 set to the current date and time when assignDate. */
	public T newMessage(int type) {
		T m = createMessage(type);
		if (assignDate) {
			// Field 7 becomes 10 digits, month, day, hour, minute and second.
			m.setValue(7, new SimpleDateFormat("MMddHHmmss").format(new Date()), IsoType.NUMERIC, 10);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private T createMessage(int type) {
		T m = (T) new IsoMessage(type);
		m.setBinary(useBinary);
		m.setBinaryBitmap(binaryBitmap);
		m.setDoubleLenMsgType(doubleLenMsgType);
		m.setCharacterEncoding(encoding);
		return m;
	}

	public void setAssignDate(boolean flag) {
		assignDate = flag;
	}

	public void setUseBinaryMessages(boolean flag) {
		useBinary = flag;
	}

	public boolean getUseBinaryMessages() {
		return useBinary;
	}

	public void setUseBinaryBitmap(boolean flag) {
		binaryBitmap = flag;
	}

	public boolean isUseBinaryBitmap() {
		return binaryBitmap;
	}

	public void setDoubleLenMsgType(boolean flag) {
		doubleLenMsgType = flag;
	}

	public boolean isDoubleLenMsgType() {
		return doubleLenMsgType;
	}

	public void setCharacterEncoding(String value) {
		encoding = value;
		// Guides already registered are brought to the new encoding here; guides added later get
		// it in setParseMap.
		for (Map<Integer, FieldParseInfo> guide : parseMap.values()) {
			for (FieldParseInfo fpi : guide.values()) {
				fpi.setCharacterEncoding(value);
			}
		}
	}

	/** The response type of a request type, null where the config maps none. */
	public Integer getResponseType(int requestType) {
		return responseTypes.get(requestType);
	}

	public void setResponseType(int requestType, int responseType) {
		responseTypes.put(requestType, responseType);
	}

	/** The decoders used for these field numbers when parsing. */
	public Map<Integer, CustomField> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(Map<Integer, CustomField> value) {
		customFields = value;
	}

	/** The fields, by number, that a message of the type holds. */
	public void setParseMap(int type, Map<Integer, FieldParseInfo> guide) {
		for (FieldParseInfo fpi : guide.values()) {
			fpi.setCharacterEncoding(encoding);
		}
		parseMap.put(type, guide);
	}

	public Map<Integer, FieldParseInfo> getParseMap(int type) {
		return parseMap.get(type);
	}

	/**
	 * Reads a message of the type as IsoMessage.write wrote it, behind its length header of
	 * lengthBytes bytes.
	 */
	public T parseMessageStream(InputStream in, int msgType, int lengthBytes, boolean binaryLength)
			throws IOException, ParseException {
		// In binary form the header is big-endian, so the bytes 0x01 0x2C give 300 bytes of
		// message.
		int size = 0;
		if (binaryLength) {
			for (byte b : read(in, lengthBytes)) {
				size = (size << 8) | (b & 0xff);
			}
		} else {
			// In text form the header holds 2*lengthBytes hexadecimal characters, so with
			// lengthBytes 2, "012C" gives 300.
			String s = new String(read(in, lengthBytes * 2), "US-ASCII");
			try {
				size = Integer.parseInt(s, 16);
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid length header '" + s + "'", 0);
			}
		}
		return parseMessage(read(in, size), msgType);
	}

	private static byte[] read(InputStream in, int count) throws IOException, ParseException {
		byte[] buf = new byte[count];
		int n = 0;
		// InputStream.read can return fewer bytes than asked, so the loop reads until count is
		// reached or the stream ends.
		while (n < count) {
			int rc = in.read(buf, n, count - n);
			if (rc < 0) {
				throw new ParseException(String.format("Insufficient data: %d of %d bytes", n, count), n);
			}
			n += rc;
		}
		return buf;
	}

	private T parseMessage(byte[] buf, int msgType) throws IOException, ParseException {
		Map<Integer, FieldParseInfo> guide = parseMap.get(msgType);
		if (guide == null) {
			throw new ParseException(String.format("No parsing guide for message type %04x", msgType), 0);
		}
		// The type is 4 ASCII characters unless the message is binary without doubleLenMsgType; in
		// that case it is 2 BCD bytes decoded to 4 digits.
		boolean textType = !useBinary || doubleLenMsgType;
		if (buf.length < (textType ? 4 : 2)) {
			throw new ParseException("Insufficient data for the message type", 0);
		}
		String stype = textType ? new String(buf, 0, 4, "US-ASCII") : HexBcd.decodeToString(buf, 0, 4);
		// The comparison ignores case because the expected text is formatted in lower-case hex.
		if (!stype.equalsIgnoreCase(String.format("%04x", msgType))) {
			throw new ParseException(String.format("Message type %s, %04x expected", stype, msgType), 0);
		}
		int pos = textType ? 4 : 2;
		// The bitmap is 8 raw bytes in binary messages or with binaryBitmap; otherwise it is 16
		// hex characters for the same 8 bytes.
		boolean binaryMap = useBinary || binaryBitmap;
		byte[] bitmap = bitmap(buf, pos, binaryMap, 8);
		pos += binaryMap ? 8 : 16;
		// Bit 1 set means a secondary bitmap follows, and it widens the walk to fields 65 to 128.
		if ((bitmap[0] & 0x80) != 0) {
			byte[] full = new byte[16];
			System.arraycopy(bitmap, 0, full, 0, 8);
			System.arraycopy(bitmap(buf, pos, binaryMap, 8), 0, full, 8, 8);
			bitmap = full;
			pos += binaryMap ? 8 : 16;
		}
		T m = createMessage(msgType);
		// The loop starts at 2 because bit 1 only flags the secondary bitmap. For field 3 the test
		// is byte 0 with mask 0x80 >> 2 = 0x20.
		for (int i = 2; i <= bitmap.length * 8; i++) {
			if ((bitmap[(i - 1) / 8] & (0x80 >> ((i - 1) % 8))) == 0) {
				continue;
			}
			FieldParseInfo fpi = guide.get(i);
			if (fpi == null) {
				throw new ParseException(String.format("Field %d is not in the guide of message type %04x", i, msgType), pos);
			}
			CustomField custom = customFields == null ? null : customFields.get(i);
			m.setField(i, useBinary ? fpi.parseBinary(i, buf, pos, custom) : fpi.parse(i, buf, pos, custom));
			// getFieldLength reads the prefix again to find the bytes the field took, prefix
			// included, so pos lands on the next field.
			pos += fpi.getFieldLength(buf, pos, useBinary);
		}
		return m;
	}

	private static byte[] bitmap(byte[] buf, int pos, boolean binary, int size) throws ParseException {
		int n = binary ? size : size * 2;
		if (pos + n > buf.length) {
			throw new ParseException("Insufficient data for the bitmap", pos);
		}
		if (binary) {
			byte[] b = new byte[size];
			System.arraycopy(buf, pos, b, 0, size);
			return b;
		}
		String s = new String(buf, pos, n);
		if (!s.matches("[0-9A-Fa-f]+")) {
			throw new ParseException("Invalid bitmap '" + s + "'", pos);
		}
		return HexCodec.hexDecode(s);
	}
}
