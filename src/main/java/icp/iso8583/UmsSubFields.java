/*
 * Keeps an ordered set of string-keyed sub-fields, each stored as an IsoValue, and turns them into
 * one ISO 8583 custom field and back. Encoding writes a two-digit count, then for each id in
 * insertion order a four-character id, a four-digit length and the value. The text path wraps that
 * block in one ALPHA value; the binary path appends raw bytes. Decoding reads the count, clears
 * the target and rebuilds each sub-field through setField as ALPHA text of the stated length.
 * fieldIds and fields must stay in step, so every setter removes an existing id from both before
 * adding it again.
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
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UmsSubFields implements CustomBinaryField<UmsSubFields> {
  private static final Log log = LogFactory.getLog(UmsSubFields.class);
  /**
   * Insertion order of ids, which sets the order of encoding; the HashMap below has no order of
   * its own.
   */
  private List<String> fieldIds = new ArrayList<String>();
  private HashMap<String, IsoValue<?>> fields = new HashMap<String, IsoValue<?>>();
  /**
   * Starts as the platform default and is copied onto every stored value. It converts between text
   * and bytes in both directions, so an encoder and a decoder must agree on it.
   */
  private String encoding = System.getProperty("file.encoding");

  public void setCharacterEncoding(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Cannot set null encoding.");
    }
    this.encoding = value;
  }

  public String getCharacterEncoding() {
    return this.encoding;
  }

  /**
   * useBinary is read only when the count is written in encodeBinaryContent. forceStringEncoding
   * goes to every count write and to the count parser on decode.
   */
  private boolean useBinary = false;
  private boolean forceStringEncoding = false;

  public boolean isUseBinary() {
    return this.useBinary;
  }

  public void setUseBinary(boolean useBinary) {
    this.useBinary = useBinary;
  }

  public boolean isForceStringEncoding() {
    return this.forceStringEncoding;
  }

  public void setForceStringEncoding(boolean forceStringEncoding) {
    this.forceStringEncoding = forceStringEncoding;
  }

  /**
   * Returns the live list, so adding or removing through it desynchronizes it from the fields map.
   */
  public List<String> getFieldIds() {
    return this.fieldIds;
  }

  public int getCount() {
    return this.fields.size();
  }

  /**
   * Replacing an id first drops it from both collections, so a re-set id moves to the end of the
   * encode order. A null value only removes the id. The length is used only when the type needs
   * one.
   */
  public <T> UmsSubFields setValue(String fieldId, T value, CustomField<T> encoder, IsoType t, int length) {
    if (this.fields.get(fieldId) != null) {
      this.fields.remove(fieldId);
      this.fieldIds.remove(fieldId);
    }
    if (value != null) {
      IsoValue<T> v = null;
      if (t.needsLength()) {
        v = new IsoValue<T>(t, value, length, encoder);
      } else {
        v = new IsoValue<T>(t, value, encoder);
      }
      v.setCharacterEncoding(this.encoding);
      this.fields.put(fieldId, v);
      this.fieldIds.add(fieldId);
    }
    return this;
  }

  public UmsSubFields setValue(String fieldId, Object value, IsoType t, int length) {
    return setValue(fieldId, value, null, t, length);
  }

  /**
   * The length comes from the value itself, so a null value throws NullPointerException here
   * instead of removing the id.
   */
  public UmsSubFields setStringValue(String fieldId, String value) {
    return setValue(fieldId, value, IsoType.ALPHA, value.length());
  }

  public UmsSubFields setStringValue(String fieldId, String value, int length) {
    return setValue(fieldId, value, IsoType.ALPHA, length);
  }

  public UmsSubFields setAmountValue(String fieldId, String value) {
    return setValue(fieldId, new BigDecimal(value), IsoType.AMOUNT, 0);
  }

  /**
   * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
   * 0.1000000000000000055511151231257827021181583404541015625 and not 0.1.
   */
  public UmsSubFields setAmountValue(String fieldId, Double value) {
    return setValue(fieldId, new BigDecimal(value.doubleValue()), IsoType.AMOUNT, 0);
  }

  public UmsSubFields setAmountValue(String fieldId, Float value) {
    return setValue(fieldId, new BigDecimal(value.floatValue()), IsoType.AMOUNT, 0);
  }

  public UmsSubFields setNumberValue(String fieldId, String value, int length) {
    return setValue(fieldId, value, IsoType.NUMERIC, length);
  }

  public UmsSubFields setNumberValue(String fieldId, String value) {
    return setValue(fieldId, value, IsoType.NUMERIC, value.length());
  }

  public UmsSubFields setNumberValue(String fieldId, long value, int length) {
    return setValue(fieldId, value, IsoType.NUMERIC, length);
  }

  public UmsSubFields setNumberValue(String fieldId, int value, int length) {
    return setValue(fieldId, value, IsoType.NUMERIC, length);
  }

  /**
   * Stores the caller's IsoValue object itself and overwrites its character encoding with this
   * object's encoding.
   */
  public UmsSubFields setField(String fieldId, IsoValue<?> value) {
    if (this.fields.get(fieldId) != null) {
      this.fields.remove(fieldId);
      this.fieldIds.remove(fieldId);
    }
    if (value != null) {
      value.setCharacterEncoding(this.encoding);
      this.fields.put(fieldId, value);
      this.fieldIds.add(fieldId);
    }
    return this;
  }

  public UmsSubFields setFields(Map<String, IsoValue<?>> values) {
    for (Map.Entry<String, IsoValue<?>> e : values.entrySet()) {
      setField(e.getKey(), e.getValue());
    }
    return this;
  }

  /**
   * The cast is unchecked, so asking for the wrong T fails only where the caller uses the result.
   */
  public <T> IsoValue<T> getField(String fieldId) {
    return (IsoValue<T>) this.fields.get(fieldId);
  }

  public <T> T getFieldValue(String fieldId) {
    IsoValue<T> v = getField(fieldId);
    return v == null ? null : v.getValue();
  }

  public boolean hasField(String fieldId) {
    Object v = getField(fieldId);
    return v != null;
  }

  public String encodeField() {
    return encodeField(this);
  }

  /**
   * On IOException this logs and returns the empty string, which is also the result for a set with
   * no sub-fields.
   */
  public String encodeField(UmsSubFields value) {
    String s = "";
    try {
      s = encodeContent(value);
    } catch (IOException e) {
      log.error("UmsRequestField encoding error.", e);
      e.printStackTrace();
    }
    return s;
  }

  private String encodeContent(UmsSubFields value) throws IOException {
    // Text form of an empty set is "", while the binary form of an empty set is "00".
    if (value.getCount() == 0) return "";

    String encoding = value.encoding;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The count is written as two numeric digits, so three sub-fields are written as 03.
    IsoValue<?> vSubFieldsCount = new IsoValue<Integer>(IsoType.NUMERIC, value.fieldIds.size(), 2);
    String subContent = encodeSubFields(value);
    // The ALPHA length is the character count of the joined sub-field text.
    IsoValue<?> vContent = new IsoValue<String>(IsoType.ALPHA, subContent, subContent.length());
    // Written in the encoding that turns the bytes back into text below.
    vContent.setCharacterEncoding(encoding);
    // The text form is read back as text, so the count is not packed even in binary mode.
    vSubFieldsCount.write(baos, false, value.forceStringEncoding);
    vContent.write(baos, false, value.forceStringEncoding);

    return new String(baos.toByteArray(), encoding);
  }

  private String encodeSubFields(UmsSubFields value) throws IOException {
    StringBuffer buf = new StringBuffer();
    for (String fi : value.getFieldIds()) {
      IsoValue<?> v = value.getField(fi);
      buf.append(encodeSubFieldContent(value.encoding, fi, v));
    }
    return buf.toString();
  }

  /**
   * The value is written once only to measure it, then written again into the output. The length
   * counts characters of the decoded text, not bytes. For id "0001" and value "HELLO", the result
   * is "0001" then "0005" then "HELLO".
   */
  private String encodeSubFieldContent(String encoding, String subFieldId, IsoValue<?> v) throws IOException {
    ByteArrayOutputStream bv = new ByteArrayOutputStream();

    // ALPHA with length 4 makes the id exactly four characters wide, which is what the decoder's
    // AlphaParseInfo(4) reads.
    IsoValue<?> vFid = new IsoValue<String>(IsoType.ALPHA, subFieldId, 4, null);

    v.write(bv, false, true);
    byte[] buf = bv.toByteArray();
    String sv = new String(buf, encoding);

    IsoValue<?> vLen = new IsoValue<Integer>(IsoType.NUMERIC, sv.length(), 4, null);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    vFid.write(baos, false, false);
    vLen.write(baos, false, false);
    v.write(baos, false, true);
    return new String(baos.toByteArray(), encoding);
  }

  /**
   * Returns this on success and null after logging an encoding or parse error. A
   * NumberFormatException from a malformed count or length is not caught here.
   */
  public UmsSubFields decodeField(String value) {
    try {
      decodeContent(value);
      return this;
    } catch (UnsupportedEncodingException e) {
      log.error("UmsSubField decoding error.", e);
      e.printStackTrace();
    }catch (ParseException e){
    	log.error("UmsSubField decoding error.", e);
        e.printStackTrace();
    }
    return null;
  }

  private byte[] stringValueToBytes(String s) throws UnsupportedEncodingException {
    return s.getBytes(this.encoding);
  }

  /**
   * The advance is the byte length of the parsed value's text in the parser's encoding, plus 2 or
   * 3 for an LL or LLL prefix. For example, an LLVAR holding "ABC" moves pos by 5. Fixed ALPHA and
   * NUMERIC fields add no prefix.
   */
  private IsoValueParseResult parse(FieldParseInfo fpi, byte[] buf, int offset) throws UnsupportedEncodingException, ParseException {
    IsoValueParseResult r = new IsoValueParseResult(offset, fpi);

    fpi.setCharacterEncoding(this.encoding);
    int pos = offset;
    IsoValue<?> v = fpi.parse(0, buf, pos, null);
    if (v != null) {
    	pos += v.toString().getBytes(fpi.getCharacterEncoding()).length;
      if (v.getType() == IsoType.LLVAR || v.getType() == IsoType.LLBIN) {
    	  pos += 2;
      } else if (v.getType() == IsoType.LLLVAR || v.getType() == IsoType.LLLBIN) {
    	  pos += 3;
      }
      r.setParseLength(pos - offset);
      r.setIsoValue(v);
    }
    return r;
  }

  public void decodeContent(String value) throws UnsupportedEncodingException, ParseException {
    decodeContent(value, this);
  }

  /**
   * Bytes are produced with this object's encoding, not with the encoding of result.
   */
  public void decodeContent(String value, UmsSubFields result) throws UnsupportedEncodingException, ParseException {
    byte[] vbuf = stringValueToBytes(value);
    decodeContent(vbuf, 0, result);
  }

  public int decodeContent(byte[] bufContent, int startPos) throws UnsupportedEncodingException, ParseException {
    return decodeContent(bufContent, startPos, this);
  }

  /**
   * Returns the position just after the last sub-field, so a caller can keep parsing the same
   * buffer from there.
   */
  public int decodeContent(byte[] bufContent, int startPos, UmsSubFields result) throws UnsupportedEncodingException, ParseException {
    FieldParseInfo fpiFieldsCount = new NumericParseInfo(2);
    fpiFieldsCount.setForceStringDecoding(result.forceStringEncoding);

    int pos = startPos;
    IsoValueParseResult r = parse(fpiFieldsCount, bufContent, pos);
    pos += r.getParseLength();
    // The two digits become the loop count. For example, "03" reads three sub-fields.
    int fCount = Integer.parseInt((String)r.getIsoValue().getValue());
    
    pos = decodeSubFields(bufContent, pos, fCount, result);
    
    return pos;
  }
  
  /**
   * Every id is parsed as ALPHA text whatever type was used when encoding, so amounts and numbers
   * decode as strings.
   */
  private FieldParseInfo getSubFieldParseInfo(String subFieldId, int len){
	  return new AlphaParseInfo(len); 
  }
  private int decodeSubFields(byte[] content, int startPos, int count, UmsSubFields result) throws UnsupportedEncodingException, ParseException {
    int pos = startPos;
    FieldParseInfo fpiFieldId = new AlphaParseInfo(4);
    FieldParseInfo fpiFieldLen = new NumericParseInfo(4);
    // Earlier contents of result are discarded before parsing starts, so a failure part-way leaves
    // only the sub-fields read so far.
    result.fieldIds.clear();
    result.fields.clear();
    for (int i = 0; i < count; i++) {
      IsoValueParseResult r = parse(fpiFieldId, content, pos);
      pos += r.getParseLength();
      String fieldId = (String)r.getIsoValue().getValue();
      r = parse(fpiFieldLen, content, pos);
      pos += r.getParseLength();
      int fieldLen = Integer.parseInt((String)r.getIsoValue().getValue());
      // A zero length consumes the id and the length but adds no entry, so getCount after decoding
      // can be smaller than the encoded count.
      if (fieldLen > 0) {
    	FieldParseInfo fpi = getSubFieldParseInfo(fieldId, fieldLen);
        fpi.setCharacterEncoding(getCharacterEncoding());  
        r = parse(fpi, content, pos);
    	  pos += r.getParseLength();
        result.setField(fieldId, r.getIsoValue());
      }
    }

    return pos;
  }

  /**
   * A string made only of whitespace also counts as empty.
   */
  public static boolean isEmpty(String str) {
	    if (str == null) {
	        return true;
	    }    
	    if ("".equals(str.trim())){
	        return true;
	    }
	    return false;
	}

  /**
   * The bytes are turned into text with this object's encoding, and decodeContent turns them back
   * into bytes with the same encoding. Any exception is logged, and the method then returns null.
   */
  public UmsSubFields decodeBinaryField(byte[] value, int offset, int length) {
    try {
      String s = new String(value, offset, length, getCharacterEncoding());
      decodeContent(s);
      return this;
    } catch (Exception e) {
      log.error("UmsRequestField binary decoding error.", e);
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // For one sub-field "0001" holding HELLO, the result is Count=1;0001='HELLO';.
    buf.append(String.format("Count=%d;", getCount()));
    for (String fi : getFieldIds()) {
      IsoValue<?> v = getField(fi);
      buf.append(String.format("%s='%s';", fi, v.getValue()));
    }
    return buf.toString();
  }

  /**
   * Returns null after logging if writing fails.
   */
  public byte[] encodeBinaryField(UmsSubFields value) {
    try {
      return encodeBinaryContent(value);
    } catch (IOException e) {
      log.error("UmsRequestField binary encoding error.", e);
      e.printStackTrace();
    }
    return null;
  }

  public byte[] encodeBinaryField() {
    return encodeBinaryField(this);
  }

  private byte[] encodeBinaryContent(UmsSubFields value) throws IOException {
    // An empty set still carries an explicit zero count as the two ASCII digits "00".
    if (value.getCount() == 0) return new byte[] { '0', '0'};

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    IsoValue<?> vSubFieldsCount = new IsoValue<Integer>(IsoType.NUMERIC, value.fieldIds.size(), 2);
    byte[] subContent = encodeBinarySubFields(value);
    // Only this count write passes useBinary; the sub-field ids and lengths below are always
    // written as text.
    vSubFieldsCount.write(baos, value.useBinary, value.forceStringEncoding);
    baos.write(subContent);
    return baos.toByteArray();
  }

  private byte[] encodeBinarySubFields(UmsSubFields value) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (String fi : value.getFieldIds()) {
      IsoValue<?> v = value.getField(fi);
      byte[] vbuf = encodeBinarySubFieldContent(value.encoding, fi, v);
      baos.write(vbuf);
    }
    return baos.toByteArray();
  }

  /**
   * Here the length is the byte count of the value written in binary mode, unlike the text path,
   * which counts characters. The id and length are still written as text digits.
   */
  private byte[] encodeBinarySubFieldContent(String encoding, String subFieldId, IsoValue<?> v) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ByteArrayOutputStream baosContent = new ByteArrayOutputStream();

    IsoValue<?> vFid = new IsoValue<String>(IsoType.ALPHA, subFieldId, 4, null);

    v.write(baosContent, true, false);
    byte[] contentBuf = baosContent.toByteArray();
    IsoValue<?> vLen = new IsoValue<Integer>(IsoType.NUMERIC, contentBuf.length, 4, null);
    
    baos = new ByteArrayOutputStream();
    vFid.write(baos, false, false);
    vLen.write(baos, false, false);
    baos.write(contentBuf);
    
    return baos.toByteArray();
  }
}
