/*
 * Static helpers that convert between several forms: dates and fixed-pattern strings, bytes and
 * Base64 or hexadecimal text, Serializable objects and Base64 text, and maps and URL-encoded
 * parameter strings. There are also small string and map builders. The only state is the shared
 * date formatters, which are cloned before each use. serialize builds on binToBase64String,
 * deserialize on base64StringToBin, and the case-flag hex variant on the plain one. Many
 * converters answer empty input with an empty string or null rather than an exception.
 */
package icp.utils;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;

/**
 * 内容转换器类
 */
@Deprecated
public class Converter {

	/*-------------------------------------------------------------------------
	 * Date & time
	 *-------------------------------------------------------------------------*/
	/* 标准日期时间格式化 */
	public static DateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/* 标准日期格式化 */
	public static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	/* 标准时间格式化 */
	public static DateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");
	
	/**
	 * 日期的14位完整时间
	 * @param dt
	 * @return
	 */
	public static String dateTimeToString(Date dt){
		// Formats with a clone of the shared DATETIME_FORMAT, because a SimpleDateFormat keeps
		// mutable calendar state and is not safe to share between threads. dateToString,
		// timeToString and the fixed-format parsers follow the same pattern.
		return ((DateFormat)DATETIME_FORMAT.clone()).format(dt);
	}
	
	/**
	 * 日期的自定义完整时间格式
	 * @param dt
	 * @param format
	 * @return
	 */
	public static String dateTimeToStringFmt(Date dt, String format){
		// A new formatter is built per call, so any SimpleDateFormat pattern works; an invalid
		// pattern throws IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(dt);
	}
	
	/**
	 * 日期的8位日期
	 * @param d
	 * @return
	 */
	public static String dateToString(Date d){
		return ((DateFormat)DATE_FORMAT.clone()).format(d);
	}
	
	/**
	 * 日期的6位时间
	 * @param d
	 * @return
	 */
	public static String timeToString(Date d){
		return ((DateFormat)TIME_FORMAT.clone()).format(d);
	}
	
	/**
	 * 按自定义格式解析日期时间
	 * @param sdt
	 * @param format
	 * @return
	 */
	public static Date stringToDateTimeFmt(String sdt, String format) throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.parse(sdt);
	}
	
	/**
	 * 固定日期时间格式转换
	 * @param sdt, 格式"yyyyMMddHHmmss"
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDateTime(String sdt) throws ParseException{
		return ((DateFormat)DATETIME_FORMAT.clone()).parse( sdt );
	}
	
	/**
	 * 固定日期时间格式转换
	 * @param sd, 格式"yyyyMMdd"
	 * @param st, 格式"HHmmss"
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDateTime(String sd, String st) throws ParseException{
		// The two parts are concatenated and parsed as yyyyMMddHHmmss, where fields are split by
		// position. So sd needs its full 8 digits for the 6 time digits of st to line up.
		return ((DateFormat)DATETIME_FORMAT.clone()).parse( sd + st );
	}
	
	/*-------------------------------------------------------------------------
	 * Base64
	 *-------------------------------------------------------------------------*/
	/**
	 * 二进制内容转换成BASE64编码
	 * @param bin 二进制信息
	 * @return 编码后的字串
	 */
	public static String binToBase64String(byte[] bin) {
		// Empty or null input gives an empty string, mirroring base64StringToBin, which returns
		// null for empty text.
		if (Utils.isEmpty( bin ) ) {
			return "";
		}
		// Base64 output is ASCII, so building the String with the platform charset keeps the
		// encoded text intact.
		return new String(Base64.encodeBase64(bin));
	}

	/**
	 * 字串转换成二进制信息
	 * @param base64Str BASE64编码的字串
	 * @return 该字符串内容的二进制内容
	 */
	public static byte[] base64StringToBin(String base64Str) {
		if (Utils.isEmpty(base64Str)) {
			return null;
		}
		return Base64.decodeBase64(base64Str.getBytes());
	}
	
	/*-------------------------------------------------------------------------
	 * Bytes
	 *-------------------------------------------------------------------------*/
	/** 二进制信息对照字串表 */
	final protected static String[] hexChars = {
			"0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "A", "B", "C", "D", "E", "F"
		};

	/**
	 * 二进制内容转换成十六进制字符串
	 * @param binData  二进制信息
	 * @return          十六进制编码的字符
	 */
	static public String binToHexString(byte[] binData) {
		if (Utils.isEmpty(binData)) {
			return "";
		}
		StringBuffer out = new StringBuffer(256);

		for (int i = 0; i < binData.length; i++) {
			// The shift and mask take the high nibble, and the mask also drops the sign bits of a
			// negative byte. For 0xAB (-85) this gives index 10, then 11 from the low nibble, i.e.
			// "AB".
			out.append(hexChars[(binData[i] >> 4) & 0xf]);
			out.append(hexChars[binData[i] & 0xf]);
		}

		return out.toString();
	}


	/**
	 * 二进制内容转换成十六进制字符串
	 * @param binData  二进制信息
	 * @param offset  起始内容偏移
	 * @param len  内容长度
	 * @return          十六进制编码的字符
	 */
	static public String binToHexString(byte[] binData, int offset, int len) {
		if (Utils.isEmpty(binData)) {
			return "";
		}

		if (len <= 0) {
			return "";
		}

		StringBuffer out = new StringBuffer(256);

		// Stops after len bytes or at the array end, whichever comes first. With 4 bytes, offset 2
		// and len 5, only two bytes are converted, giving 4 characters.
		for (int i = 0; (i < len) && (i+offset<binData.length); i++) {
			out.append(hexChars[(binData[i+offset] >> 4) & 0xf]);
			out.append(hexChars[binData[i+offset] & 0xf]);
		}

		return out.toString();
	}
	
	/**
	 * 二进制内容转换成十六进制字符串（可选是否小写)
	 * @param binData  二进制信息
	 * @param toLowerCase  是否用小写编码
	 * @return  十六进制编码的字符
	 */
	static public String binToHexString(byte[] binData, boolean toLowerCase) {
		String s = binToHexString( binData );
		if (toLowerCase) {
			// Only the letters A to F are affected by lower-casing.
			s = s.toLowerCase();
		}
		return s;
	}
	
	/**
	 * 十六进制字符串转换成二进制内容
	 * @param hexStr  用于转换的字符串
	 * @return bin=string,  二进制信息中具体是什么东西与编码方式有关, 可使用new String( byte[] )取出默认编码的内容
	 */
	static public byte[] hexStringToBin(String hexStr) {
		if (Utils.isEmpty(hexStr)) {
			return null;
		}

		// Odd-length text is left-padded with a zero so every pair lines up: "ABC" becomes "0ABC"
		// and yields the bytes 0x0A and 0xBC.
		if ((hexStr.length() % 2) != 0){
			hexStr = "0" + hexStr;
		}

		byte[] result = new byte[hexStr.length() / 2];
		
		for (int i = 0; i < hexStr.length(); i+=2) {
			String toParse = hexStr.substring(i, i+2);
			// Each pair is parsed in base 16 and narrowed to a byte, so "FF" (255) is stored as
			// -1. A pair that is not hex makes Integer.parseInt throw NumberFormatException.
			result[ i/2 ] = 
				(byte)(Integer.parseInt(toParse, 16));
		}

		return result;
	}

	/**
	 * 获取金融的lllvar格式 (3位补0)数据
	 * @param data
	 * @return [len(3B)][data]内容
	 */
	static public byte[] getAsLLLVAR( byte[] data ) {
		if ( Utils.isEmpty(data) ) {
			return null;
		}
		// The length is left-padded with zeros and cut to its last three digits: 5 bytes give
		// "005", 123 give "123", and 1234 give "234".
		String sLen = "000" + data.length;
		sLen = sLen.substring( sLen.length() - 3, sLen.length() ); // keep last 3 digits
		System.out.println("len="+sLen);
		
		byte[] bLen = sLen.getBytes();
		// The result is the three length digits followed by a copy of data.
		byte[] r = new byte[ bLen.length + data.length ];

		System.arraycopy(bLen, 		0, r, 0, 				bLen.length ); 
		System.arraycopy(data, 		0, r, bLen.length,		data.length);
		
		return r;
	}



	/*-------------------------------------------------------------------------
	 * Serializable
	 *-------------------------------------------------------------------------*/
	/**
	 * 将一个Serializable对象序列化成字串
	 * (BASE64编码的Java序列化对象)
	 * @param obj 可用于序列化的对象
	 * @return 该对象序列化后的字串
	 */
	public static String serialize(Serializable obj)
			throws IOException{
		if (obj==null){
			return "";
		}
		
		ByteArrayOutputStream strm = null;
		ObjectOutputStream os = null;
		try {
			strm = new ByteArrayOutputStream();
			// Every object in the graph must be serializable, otherwise writeObject throws
			// NotSerializableException.
			os = new ObjectOutputStream(strm);
			os.writeObject(obj);

			byte[] bin = strm.toByteArray();
			return binToBase64String(bin);
		} finally {
			// Closes the object stream before the byte stream it wraps. Both closes run even when
			// writing failed.
			if (os != null) {
				os.close();
				os = null;
			}

			if (strm != null) {
				strm.close();
				strm = null;
			}
		}
	}

	/**
	 * 将一个字串反序列化为Object对象,需要Cast类型
	 * @param base64Str  将要反序列化为Object对象的文本. (BASE64编码的Java序列化对象)
	 * @return 该文本对应的Java序列化对象
	 */
	public static Object deserialize(String base64Str)
			throws IOException, ClassNotFoundException{
		if (Utils.isEmpty(base64Str)) {
			return null;
		}
		ByteArrayInputStream strm = null;
		ObjectInputStream is = null;

		try {
			// The decoded bytes must start with the Java serialization header, or the
			// ObjectInputStream constructor throws. readObject throws ClassNotFoundException if
			// the stored class is not on the class path.
			byte[] bin = base64StringToBin(base64Str);

			/* 用于流读取 */
			strm = new ByteArrayInputStream(bin);
			is = new ObjectInputStream(strm);

			/* 读取流, 并转化成对象 */
			return is.readObject();
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}

			if (strm != null) {
				strm.close();
				strm = null;
			}
		}
	}
	
	
	/*-------------------------------------------------------------------------
	 * Map
	 *-------------------------------------------------------------------------*/
	/**
	 * Map转换成参数字串
	 * key1=value1&key2=value2 
	 * @param map
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String mapToParamStr(Map map, String charset) throws UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();
		
		int i=0;
		URLCodec codec = new URLCodec();
		// Pairs follow the map's own iteration order. Keys are cast to String, so any other key
		// type throws ClassCastException.
		for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
			String key  = (String) iterator.next();
			String value= Utils.toString( map.get(key) );

			// The counter i puts "&" before every pair except the first.
			if (i>0) {buf.append("&");}

			// URLCodec escapes the charset bytes and writes spaces as "+". For example, key "a b"
			// with value "c&d" becomes "a+b=c%26d".
			buf.append(new String(codec.encode(key.getBytes(charset))));
			buf.append("=");
			// When value is null, only the key and a bare "=" are written.
			if(value!=null){
				buf.append(	new String(codec.encode(value.getBytes(charset))));
			}
			
			i++;
		}
		return buf.toString();
	}

	public static String mapToParamStr(Map map) throws UnsupportedEncodingException {
		return mapToParamStr(map, "UTF-8" );
	}
	
	/**
	 * 参数字串解析为Map
	 * key1=value1&key2=value2 
	 * !! 没有具体类型，所有的参数都是字符串
	 * @param paramStr
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static Map paramStrToMap(String paramStr, String charset) throws UnsupportedEncodingException, DecoderException {
		if (Utils.isEmpty(paramStr)){
			return null;
		}
		// Tokens are split on "&", then each on "="; text after a second "=" is dropped, so
		// "a=1=2" maps a to "1".
		String[] tokens = paramStr.split("&");
		if (Utils.isEmpty(tokens)){
			return null;
		}

		URLCodec codec = new URLCodec();
		
		Map m = new HashMap();
		for (String st : tokens) {
			String[] pair = st.split("=");
			if (pair != null && pair.length>=2) {
				// Both parts are decoded with the given charset; a malformed percent escape throws
				// DecoderException.
				m.put(
					codec.decode(pair[0], charset),
					codec.decode(pair[1], charset) );
			}
			else if (pair != null && pair.length>=1) {
				// A token with no value, such as "a" or "a=", maps its key to null, because
				// String.split drops trailing empty strings.
				m.put( codec.decode(pair[0], charset), null );
			} 
		}
		
		return m;
	}

	public static Map paramStrToMap(String paramStr) throws UnsupportedEncodingException, DecoderException {
		return paramStrToMap(paramStr, "UTF-8");
	}
	
	
	/*-------------------------------------------------------------------------
	 * 数值修整
	 *-------------------------------------------------------------------------*/
	/**
	 * 去掉整数串的小数点及其后的内容
	 * @param s
	 * @return
	 */
	public static String fixIntegerStr(String s) {
		if (Utils.isEmpty(s)){
			return "";
		}
		// Only the first "." counts and nothing is rounded: "12.9" gives "12" and ".5" gives an
		// empty string.
		int i = s.indexOf('.');
		if (i<0) {
			return s;
		}
		return s.substring(0, i );
	}

	/*-------------------------------------------------------------------------
	 * Map
	 *-------------------------------------------------------------------------*/
	/** 
	 * 将对象列表映射到MAP里.
	 * @param context 键值依次出现的对象列表, 如 "x", obj1, "y", obj2, ...
	 * @return  映射完后的MAP
	 */
	public static Map createMap(Object ...context){
		HashMap map = new HashMap();
		// context is read as key/value pairs and must have an even length for context[i+1] to
		// exist.
		for(int i=0; i<context.length; i+=2) {
			if (Utils.isEmpty(context[i])) {
				continue;	//skip empty key
			}
			if (context[i+1] == null ) {
				continue;	//skip null
			}
			// Keys are stored by their string form, so an equal later key replaces an earlier one.
			// createMap("x", 1, "y", null, "x", 3) yields only x=3.
			map.put("" + context[i], context[i+1]);
		}
		return map;
	}
	
}//~Converter
