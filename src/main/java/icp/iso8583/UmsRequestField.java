/*
 * Builds and reads a text frame around a set of sub-fields: a 6-character transaction code, a
 * 2-character type, a 2-character subtype, a 4-digit length of the sub-field text, that text, and
 * a closing "#". Encoding writes these parts in order and turns the bytes into a string in the
 * configured encoding; the binary form is that string's bytes. Decoding reads the same parts in
 * the same order and overwrites this instance's header and sub-fields, then returns this instance.
 * The encoding and mode setters also pass their values to the held sub-fields, so both sides use
 * the same settings.
 */
package icp.iso8583;

import com.torlabex.iso8583.CustomBinaryField;
import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.parse.AlphaParseInfo;
import com.torlabex.iso8583.parse.FieldParseInfo;
import com.torlabex.iso8583.parse.NumericParseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UmsRequestField implements CustomBinaryField<UmsRequestField> {
	private static final Log log = LogFactory.getLog(UmsRequestField.class);

	/**
	 * The default comes from the JVM's file.encoding property. It is used both to turn text into
	 * bytes and to turn bytes back into text.
	 */
	private String encoding = System.getProperty("file.encoding");
	private boolean useBinary = false;
	private boolean forceStringEncoding = false;
	
	/**
	 * Decoding replaces this only when the content length is above 0. With a length of 0, the
	 * sub-fields already held are kept.
	 */
	private UmsSubFields subFields = new UmsSubFields();

	/**
	 * These defaults fill the header when nothing else is set. Their widths match the 6, 2 and 2
	 * characters that are written and read.
	 */
	private String transCode = "000000";
	private String transType = "00";
	private String transSubType = "00";

	public boolean isUseBinary() {
		return useBinary;
	}
	public void setUseBinary(boolean useBinary) {
		this.useBinary = useBinary;
		subFields.setUseBinary(useBinary);
	}

	/**
	 * @return true to force all Alpha & Numeric values be encoded as strings.
	 */
	public boolean isForceStringEncoding() {
		return forceStringEncoding;
	}
	public void setForceStringEncoding(boolean forceStringEncoding) {
		this.forceStringEncoding = forceStringEncoding;
		subFields.setForceStringEncoding(forceStringEncoding);
	}
	
	public String getTransCode() {
		return transCode;
	}
	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	
	public String getTransSubType() {
		return transSubType;
	}
	public void setTransSubType(String transSubType) {
		this.transSubType = transSubType;
	}

	public void setCharacterEncoding(String value) {
		if (value == null)
			throw new IllegalArgumentException("Cannot set null encoding.");
		encoding = value;
		subFields.setCharacterEncoding(value);
	}
	
	public String getCharacterEncoding() {
		return encoding;
	}
	
	public List<String> getFieldIds() {
		return subFields.getFieldIds();
	}

	/**
	 * Returns this instance so that calls can be chained.
	 */
	public <T> UmsRequestField setValue(String fieldId, T value, CustomField<T> encoder, IsoType t, int length) {
		subFields.setValue(fieldId, value, encoder, t, length);
		return this;
	}

	public UmsRequestField setValue(String fieldId, Object value, IsoType t, int length) {
		return setValue(fieldId, value, null, t, length);
	}
	
	public UmsRequestField setField(final String fieldId, final IsoValue<?> value) {
		subFields.setField(fieldId, value);
		return this;
	}

	public UmsRequestField setFields(final Map<String, IsoValue<?>> values) {
		for (Map.Entry<String, IsoValue<?>> e : values.entrySet()) {
			setField(e.getKey(), e.getValue());
		}
		return this;
	}

	/**
	 * Stored as ALPHA, with its length set to the string's character count; for example, "AB" is
	 * stored with length 2.
	 */
	public UmsRequestField setStringVal(String fieldId, String value) {
		return setField(fieldId, new IsoValue<String>(IsoType.ALPHA, value, value.length()));
	}
	
	public <T> IsoValue<T> getField(final String fieldId) {
		return subFields.getField(fieldId);
	}
	
	public <T> T getFieldValue(final String fieldId) {
		IsoValue<T> v = getField(fieldId);
		// Gives null when the field is absent, not an exception.
		return v == null ? null : v.getValue();
	}

	public boolean hasField(String fieldId) {
		IsoValue<Object> v = getField(fieldId);
		return (v != null);
	}
	
	public String encodeField() {
		return encodeField(this);
	}

	@Override
	public String encodeField(UmsRequestField value) {
		String s = null;
		try {
			s = encodeContent(value);
		} catch (IOException e) {
			log.error("UmsRequestField encoding error.", e);
			e.printStackTrace();
		}
		return s;
	}

	private String encodeContent(UmsRequestField value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		IsoValue<?> vTransCode = new IsoValue<String>(IsoType.ALPHA, value.transCode, 6);
		IsoValue<?> vTransType = new IsoValue<String>(IsoType.ALPHA, value.transType, 2);
		IsoValue<?> vTransSubType = new IsoValue<String>(IsoType.ALPHA, value.transSubType, 2);
		
		// The sub-field text is encoded first because its character count is needed for the length
		// part.
		String subContent = value.subFields.encodeField();
		
		IsoValue<?> vContent = null;
		// Empty sub-field content writes nothing here; only the length "0000" marks it.
		// It is written in the encoding that turns the bytes back into text below.
		if (subContent.length() > 0) {
			vContent = new IsoValue<String>(IsoType.ALPHA, subContent, subContent.length());
			vContent.setCharacterEncoding(value.encoding);
		}
		
		// The count is of the sub-field text's characters. For example, a 12-character text is
		// written as the length 0012.
		IsoValue<?> vContentLen = new IsoValue<Integer>(IsoType.NUMERIC, subContent.length(), 4);  // NUMERIC是默认的Right类型
		IsoValue<?> vEndChar = new IsoValue<String>(IsoType.ALPHA, "#", 1);
		// 各个域对象的编码缺省为就地编码，ALPHA/NUMERIC默认为使用字符串
		// The result is a string that decodeContent reads as text, so no value is packed even in
		// binary mode.
		vTransCode.write(baos, false, value.forceStringEncoding);
		vTransType.write(baos, false, value.forceStringEncoding);
		vTransSubType.write(baos, false, value.forceStringEncoding);
		vContentLen.write(baos, false, value.forceStringEncoding);
		if (vContent != null)
			vContent.write(baos, false, value.forceStringEncoding);
		vEndChar.write(baos, false, value.forceStringEncoding);

		// The same encoding must be used in decodeContent to get the bytes back.
		return new String(baos.toByteArray(), value.encoding);
	}
	
	@Override
	public UmsRequestField decodeField(String value) {
		try 
		{
			return decodeContent(value);
		} catch (UnsupportedEncodingException e) {
			log.error("UmsRequestField decoding error.", e);
			e.printStackTrace();
		} catch (ParseException e) {
			log.error("UmsRequestField decoding error.", e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	private byte[] stringValueToBytes(String vString) throws UnsupportedEncodingException {
		return vString.getBytes(encoding);
	}
	
	private IsoValueParseResult parse(FieldParseInfo fpi, byte[] buf, int offset) 
			throws UnsupportedEncodingException, ParseException {
		return ParserUtils.parse(fpi, buf, offset, encoding);
	}
	
	private UmsRequestField decodeContent(String value) 
			throws UnsupportedEncodingException, ParseException {

		// The text is turned back into bytes so the fixed widths can be read as byte positions.
		byte[] vbuf = stringValueToBytes(value);
		
		FieldParseInfo fpiTransCode = new AlphaParseInfo(6);
		FieldParseInfo fpiTransType = new AlphaParseInfo(2);
		FieldParseInfo fpiTransSubType = new AlphaParseInfo(2);
		FieldParseInfo fpiContentLen = new NumericParseInfo(4);
		FieldParseInfo fpiEndChar = new AlphaParseInfo(1);

		// The position moves by each result's length, so the parts must be read in the order they
		// were written.
		int pos = 0;
		
		IsoValueParseResult r = parse(fpiTransCode, vbuf, pos);
		pos += r.getParseLength();
		transCode = (String)r.getIsoValue().getValue();

		r = parse(fpiTransType, vbuf, pos);
		pos += r.getParseLength();
		transType = (String)r.getIsoValue().getValue();

		r = parse(fpiTransSubType, vbuf, pos);
		pos += r.getParseLength();
		transSubType = (String)r.getIsoValue().getValue();

		r = parse(fpiContentLen, vbuf, pos);
		pos += r.getParseLength();
		// The four digits are read as an int; for example, "0012" gives 12.
		int contentLen = Integer.parseInt((String)r.getIsoValue().getValue());

		// With a length of 0 no content was written, so the "#" follows the length part directly.
		if (contentLen > 0) {
			FieldParseInfo fpiContent = new AlphaParseInfo(contentLen);
			r = parse(fpiContent, vbuf, pos);
			pos += r.getParseLength();
			String content = (String)r.getIsoValue().getValue();
			
			subFields = subFields.decodeField(content);
		}

		r = parse(fpiEndChar, vbuf, pos);
		pos += r.getParseLength();
		String endChar = (String)r.getIsoValue().getValue();
		// A wrong end character only logs a warning; the decoded instance is still returned.
		if(!endChar.equals("#"))
		{
			log.warn("非预期的结束字符");
		}	
		
		return this;
	}

	@Override
	public byte[] encodeBinaryField(UmsRequestField value) {
		// Returns the same text as encodeField, as bytes in the passed value's encoding, or null
		// after logging an IOException.
		try {
			String sContent = encodeContent(value);
			return sContent.getBytes(value.getCharacterEncoding());
		} catch (IOException e) {
			log.error("UmsRequestField binary encoding error.", e);
			e.printStackTrace();
		}

		return null;
	}

	public byte[] encodeBinaryField() {
		return encodeBinaryField(this);
	}

	@Override
	public UmsRequestField decodeBinaryField(byte[] value, int offset, int length) {
		try {
			// Only length bytes starting at offset are read, in this instance's encoding. Any
			// exception is logged and null is returned.
			String s = new String(value, offset, length, getCharacterEncoding());
			return decodeContent(s);
		} catch (Exception e) {
			log.error("UmsRequestField binary decoding error.", e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString(){
		StringBuilder buf = new StringBuilder();
		// Shows the three header parts followed by the sub-fields' own text.
		buf.append(String.format("{交易类别码=%s;号码类别=%s;号码细类=%s: %s};", transCode, transType, transSubType, subFields.toString()));
		return buf.toString();
	}
}
