/*
 * Parses one field at an offset and reports how many bytes it used, so a caller can walk a buffer
 * field by field by adding each result's length to its position.
 */
package icp.iso8583;

import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.parse.FieldParseInfo;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

/**
 * IsoValue解析工具。
 *
 */
public class ParserUtils {
	
	public static IsoValueParseResult parse(FieldParseInfo fpi, byte[] buf, int offset, String encoding) 
			throws UnsupportedEncodingException, ParseException {
		return parse(fpi, buf, offset, encoding, null);
	}
	
	public static IsoValueParseResult parse(FieldParseInfo fpi, byte[] buf, int offset, String encoding, CustomField<?> custom) 
			throws UnsupportedEncodingException, ParseException {
		// The result keeps the start offset even if nothing is parsed, and its length then stays
		// 0.
		IsoValueParseResult r = new IsoValueParseResult(offset, fpi);

		// The encoding is set on the passed field description itself, so it stays set after this
		// call returns.
		fpi.setCharacterEncoding(encoding);
		int pos = offset;
		IsoValue<?> v = fpi.parse(0, buf, pos, custom);
		if (v != null) {
			// The bytes used are counted from the value's text in that encoding; for example,
			// "12345" in a one-byte encoding advances by 5.
			pos += v.toString().getBytes(fpi.getCharacterEncoding()).length;
			// 如果是变长字段则需要考虑指示长度
			if (v.getType() == IsoType.LLVAR || v.getType() == IsoType.LLBIN) {
				// Two-digit length prefix; for example, an LLVAR "ABC" gives 3 + 2 = 5 bytes used.
				pos += 2;
			} else if (v.getType() == IsoType.LLLVAR || v.getType() == IsoType.LLLBIN) {
				pos += 3;
			}
			
			r.setParseLength(pos - offset);
			r.setIsoValue(v);
		}

		return r;
	}

}
