/*
 * Packs three groups of sub-fields (message, display and upload, each a UmsSubFields) into one ISO
 * 8583 custom field and reads them back. The text layout starts with a four-digit total length.
 * Only when that total is above zero does it go on: each group's four-digit length, then that
 * group's content, then a closing "#". encodeContent writes this layout, and decodeContent parses
 * it through ParserUtils, handing each non-empty group to its UmsSubFields decoder, which returns
 * the next read position. encodeBinaryContent writes the same sequence from the groups' binary
 * encodings. The encoding and flag setters push their values to the current groups, so call them
 * after replacing a group.
 */
package icp.iso8583;

import com.torlabex.iso8583.CustomBinaryField;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.parse.AlphaParseInfo;
import com.torlabex.iso8583.parse.FieldParseInfo;
import com.torlabex.iso8583.parse.NumericParseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UmsResponseField implements CustomBinaryField<UmsResponseField> {

	private static final Log log = LogFactory.getLog(UmsResponseField.class);
	
	/**
	 * Default charset comes from the "file.encoding" system property. It converts between the text
	 * form and bytes in both directions, and it is also given to parsing and to every ALPHA
	 * content value.
	 */
	private String encoding = System.getProperty("file.encoding");
	
	/**
	 * Only encodeBinaryContent passes this flag to its length and end-character writes; the text
	 * encoder always writes unpacked.
	 */
	private boolean useBinary = false;
	
	/**
	 * Passed unchanged to every IsoValue.write call in both encoders.
	 */
	private boolean forceStringEncoding = false;
	
	/**
	 * Each instance creates its own three groups; the group setters below replace them by
	 * reference.
	 */
	private UmsSubFields messageFields = new UmsSubFields();
	
	private UmsSubFields displayFields = new UmsSubFields();
	
	private UmsSubFields uploadFields = new UmsSubFields();
	
	/**
	 * Returns the useBinary flag value.
	 * @return the useBinary
	 */
	public boolean isUseBinary() {
		return useBinary;
	}

	/**
	 * If subsequent calls to encode field should try to pack values together, usually
	 * when dealing with binary protocols. Also applied to the message, display and upload sub fields.
	 * @param useBinary the useBinary to set
	 */
	public void setUseBinary(boolean useBinary) {
		this.useBinary = useBinary;
		// Keeps the three current groups in step with this object; a group installed later through
		// a setter does not receive this value.
		messageFields.setUseBinary(useBinary);
		displayFields.setUseBinary(useBinary);
		uploadFields.setUseBinary(useBinary);
	}

	/**
	 * @return the forceStringEncoding
	 */
	public boolean isForceStringEncoding() {
		return forceStringEncoding;
	}

	/**
	 * @param forceStringEncoding the forceStringEncoding to set
	 */
	public void setForceStringEncoding(boolean forceStringEncoding) {
		this.forceStringEncoding = forceStringEncoding;
		messageFields.setForceStringEncoding(forceStringEncoding);
		displayFields.setForceStringEncoding(forceStringEncoding);
		uploadFields.setForceStringEncoding(forceStringEncoding);
	}

	/**
	 * Normally the encoding is the value of the "file.encoding" system property.
	 * Can be set to a specific value also.
	 * @param value the encoding to set
	 */
	public void setCharacterEncoding(String value) {
		// Null is refused before any group is touched, so all four encodings stay identical.
		if(value==null)
			throw new IllegalArgumentException("Cannot set null encoding.");
		this.encoding = value;
		messageFields.setCharacterEncoding(value);
		displayFields.setCharacterEncoding(value);
		uploadFields.setCharacterEncoding(value);
	}

	/**
	 * @return the encoding
	 */
	public String getCharacterEncoding() {
		return encoding;
	}

	/**
	 * 信息域
	 */
	public UmsSubFields getMessageFields() {
		return messageFields;
	}

	/**
	 * 信息域
	 * @param messageFields 
	 */
	public void setMessageFields(UmsSubFields messageFields) {
		// The new group keeps its own encoding and flags; none of this object's settings are
		// copied onto it.
		this.messageFields = messageFields;
	}

	/**
	 * 显示域
	 */
	public UmsSubFields getDisplayFields() {
		return displayFields;
	}

	/**
	 * 显示域
	 * @param displayFields 
	 */
	public void setDisplayFields(UmsSubFields displayFields) {
		this.displayFields = displayFields;
	}

	/**
	 * 上送域
	 */
	public UmsSubFields getUploadFields() {
		return uploadFields;
	}

	/**
	 * 上送域
	 * @param uploadFields
	 */
	public void setUploadFields(UmsSubFields uploadFields) {
		this.uploadFields = uploadFields;
	}

	/* (non-Javadoc)
	 * @see com.torlabex.iso8583.CustomField#encodeField(java.lang.Object)
	 */
	@Override
	public String encodeField(UmsResponseField value) {
		String s = null;
		try {
			// On IOException the error is logged and null is returned instead of a string, so
			// callers must handle a null result.
			s = encodeContent(value);
		} catch (IOException e) {
			log.error("UmsResponseField encoding error.", e);
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 将当前域值编码为字符串值
	 */
	public String encodeField() {
		// Encodes this object's own groups with its own encoding and flags.
		return encodeField(this);
	}

	/* (non-Javadoc)
	 * @see com.torlabex.iso8583.CustomField#decodeField(java.lang.String)
	 */
	@Override
	public UmsResponseField decodeField(String value) {
		try {
			// Only UnsupportedEncodingException and ParseException become a null result. A
			// non-numeric length makes Integer.parseInt throw NumberFormatException, which passes
			// through to the caller.
			return decodeContent(value);
		} catch (UnsupportedEncodingException e) {
			log.error("UmsResponseField decoding error.", e);
			e.printStackTrace();
		} catch (ParseException e) {
			log.error("UmsResponseField decoding error.", e);
			e.printStackTrace();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.torlabex.iso8583.CustomBinaryField#decodeBinaryField(byte[], int, int)
	 */
	@Override
	public UmsResponseField decodeBinaryField(byte[] value, int offset, int length) {
		try {
			// The bytes are turned into text with this object's encoding and parsed as the text
			// layout, so the result is this instance itself. Any exception is logged and yields
			// null.
			String s = new String(value, offset, length, getCharacterEncoding());
			return decodeContent(s);
		} catch (Exception e) {
			log.error("UmsResponseField binary decoding error.", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 编码成字符串
	 * @param value
	 * @return
	 * @throws IOException
	 */
	private String encodeContent(UmsResponseField value) throws IOException {
		// Each group is encoded with its own settings; the lengths below are character counts of
		// these strings, not byte counts.
		String msgContent = value.getMessageFields().encodeField();
		String dispContent = value.getDisplayFields().encodeField();
		String upldContent = value.getUploadFields().encodeField();
		
		IsoValue<?> vMsgContent = null;
		IsoValue<?> vDispContent = null;
		IsoValue<?> vUpldContent = null;
		
		// Example: message "AB", empty display and upload "XYZ" give lengths 2, 0 and 3 and a
		// total of 5, so the result reads "0005", "0002", "AB", "0000", "0003", "XYZ", "#" in a
		// row.
		IsoValue<?> vMsgContentLen = new IsoValue<Integer>(IsoType.NUMERIC, msgContent.length(), 4);
		// An empty group still gets its length written but no content value, which is why the
		// content values may stay null below.
		if(msgContent.length() > 0){
			vMsgContent = new IsoValue<String>(IsoType.ALPHA, msgContent, msgContent.length());
			vMsgContent.setCharacterEncoding(value.encoding);
		}
		IsoValue<?> vDispContentLen = new IsoValue<Integer>(IsoType.NUMERIC, dispContent.length(), 4);
		if(dispContent.length() > 0){
			vDispContent = new IsoValue<String>(IsoType.ALPHA, dispContent, dispContent.length());
			vDispContent.setCharacterEncoding(value.encoding);
		}
		IsoValue<?> vUpldContentLen = new IsoValue<Integer>(IsoType.NUMERIC, upldContent.length(), 4);
		if(upldContent.length() > 0){
			vUpldContent = new IsoValue<String>(IsoType.ALPHA, upldContent, upldContent.length());
			vUpldContent.setCharacterEncoding(value.encoding);
		}
				
		// The total is the sum of the three content lengths and excludes the length prefixes and
		// the "#".
		int len = msgContent.length() + dispContent.length() + upldContent.length();
		IsoValue<?> vContentLen = new IsoValue<Integer>(IsoType.NUMERIC, len, 4);
		IsoValue<?> vEndChar = new IsoValue<String>(IsoType.ALPHA, "#", 1);
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The result is a string that decodeContent reads as text, so no length is packed even in
		// binary mode.
		vContentLen.write(baos, false, value.forceStringEncoding);
		// With a zero total only the total length is written, with no group lengths and no end
		// character; decodeContent stops after the total in the same case.
		if(len > 0){
			vMsgContentLen.write(baos, false, value.forceStringEncoding);
			if(vMsgContent != null)
				vMsgContent.write(baos, false, value.forceStringEncoding);
			
			vDispContentLen.write(baos, false, value.forceStringEncoding);
			if(vDispContent != null)
				vDispContent.write(baos, false, value.forceStringEncoding);
			vUpldContentLen.write(baos, false, value.forceStringEncoding);
			if(vUpldContent != null)
				vUpldContent.write(baos, false, value.forceStringEncoding);
			vEndChar.write(baos, false, value.forceStringEncoding);			
		}
		 
		// Uses the encoded object's charset, which need not be this object's, to turn the bytes
		// back into text.
		return new String(baos.toByteArray(), value.encoding);
	}
	
	/**
	 * 从字符串值解码各子域到当前对象
	 * @param value
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ParseException
	 */
	public UmsResponseField decodeContent(String value) throws UnsupportedEncodingException, ParseException {
		// Parsing works on bytes in this object's encoding; pos is the byte offset of the next
		// unread item and moves forward after each one.
		byte[] vbuf = stringValueToBytes(value);
		
		FieldParseInfo fpiContentLen = new NumericParseInfo(4);
		FieldParseInfo fpiEndChar = new AlphaParseInfo(1);

		int pos = 0;
		IsoValueParseResult r = parse(fpiContentLen, vbuf, pos);
		pos += r.getParseLength();
		// The total is only tested against zero; its value does not limit the reads that follow.
		int contentLen = Integer.parseInt((String)r.getIsoValue().getValue());
		// For a zero total the groups are left untouched, so they keep whatever they held before
		// this call.
		if(contentLen > 0){
			r = parse(fpiContentLen, vbuf, pos);
			pos += r.getParseLength();
			// A group length only decides whether that group's decoder runs; the position after
			// the group comes from the decoder's return value, not from this length.
			contentLen = Integer.parseInt((String)r.getIsoValue().getValue());
			if(contentLen > 0)
				pos = this.getMessageFields().decodeContent(vbuf, pos);
			r = parse(fpiContentLen, vbuf, pos);
			pos += r.getParseLength();
			contentLen = Integer.parseInt((String)r.getIsoValue().getValue());
			if(contentLen > 0)
				pos = this.getDisplayFields().decodeContent(vbuf, pos);
			
			r = parse(fpiContentLen, vbuf, pos);
			pos += r.getParseLength();
			contentLen = Integer.parseInt((String)r.getIsoValue().getValue());
			if(contentLen > 0)
				pos = this.getUploadFields().decodeContent(vbuf, pos);
			r = parse(fpiEndChar, vbuf, pos);
			pos += r.getParseLength();
			String endChar = (String)r.getIsoValue().getValue();
			// A wrong end character is only logged as a warning; decoding still completes and
			// returns this.
			if(!endChar.equals("#")){
				log.warn("非预期的结束字符");
			}
		}
		
		// Returns the same instance with its groups filled in, not a new object.
		return this;
	}
	
	/**
	 * 将字符串转换为字节数组
	 * @param s
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private byte[] stringValueToBytes(String s) throws UnsupportedEncodingException {
		return s.getBytes(encoding);
	}
	
	
	/**
	 * 解析IsoValue
	 * @param fpi
	 * @param buf
	 * @param offset
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ParseException
	 */
	private IsoValueParseResult parse(FieldParseInfo fpi, byte[] buf, int offset)
			throws UnsupportedEncodingException, ParseException {
		// Uses this object's encoding, which has to match the one the value was encoded with.
		return ParserUtils.parse(fpi, buf, offset, encoding);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		
		// Each group's toString is wrapped in braces after a label and followed by a semicolon.
		buf.append(String.format("{信息域: %s};", this.getMessageFields().toString()));
		buf.append(String.format("{显示域: %s};", this.getDisplayFields().toString()));
		buf.append(String.format("{上送域: %s};", this.getUploadFields().toString()));
		
		return buf.toString();
	}
	
	/**
	 * Binary-encodes this object with its own settings.
	 */
	public byte[] encodeBinaryField() {
		return encodeBinaryField(this);
	}

	@Override
	public byte[] encodeBinaryField(UmsResponseField value) {
		try {
			// On IOException the error is logged and null is returned.
			return encodeBinaryContent(value);
		} catch (IOException e) {
			log.error("UmsResponseField binary encoding error.", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the same order as the text layout. Group contents come from each group's
	 * encodeBinaryField and every length counts bytes. The lengths and the "#" are packed when
	 * useBinary is set.
	 */
	private byte[] encodeBinaryContent(UmsResponseField value) throws IOException{
		byte[] msgContent = value.getMessageFields().encodeBinaryField();
		byte[] dispContent = value.getDisplayFields().encodeBinaryField();
		byte[] upldContent = value.getUploadFields().encodeBinaryField();
		
		IsoValue<?> vMsgContentLen = new IsoValue<Integer>(IsoType.NUMERIC, msgContent.length, 4);
		IsoValue<?> vDispContentLen = new IsoValue<Integer>(IsoType.NUMERIC, dispContent.length, 4);
		IsoValue<?> vUpldContentLen = new IsoValue<Integer>(IsoType.NUMERIC, upldContent.length, 4);
		
		// Example: groups of 2, 0 and 3 bytes give a total of 5. The empty display group still
		// gets its zero length, and writing its empty array adds nothing.
		int len = msgContent.length + dispContent.length + upldContent.length;
		IsoValue<?> vContentLen = new IsoValue<Integer>(IsoType.NUMERIC, len, 4);
		IsoValue<?> vEndChar = new IsoValue<String>(IsoType.ALPHA, "#", 1);
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		vContentLen.write(baos, value.useBinary, value.forceStringEncoding);
		// As in the text form, a zero total writes nothing but the total length.
		if(len > 0){
			vMsgContentLen.write(baos, value.useBinary, value.forceStringEncoding);
			baos.write(msgContent);
			
			vDispContentLen.write(baos, value.useBinary, value.forceStringEncoding);
			baos.write(dispContent);
			
			vUpldContentLen.write(baos, value.useBinary, value.forceStringEncoding);
			baos.write(upldContent);
			
			vEndChar.write(baos, value.useBinary, value.forceStringEncoding);			
		}
		
		return baos.toByteArray();
	}


}
