/*
 * Holds the outcome of parsing one field: where parsing began, which field description was used,
 * and, once set, the value found and how many bytes it took. The length stays 0 and the value null
 * until the setters are called.
 */
package icp.iso8583;

import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.parse.FieldParseInfo;

public class IsoValueParseResult {
	private int startPos;
	private int parseLength;
	private IsoValue<?> value;
	private FieldParseInfo parseInfo;
	
	public IsoValueParseResult(int startPos, FieldParseInfo parseInfo) {
		this.startPos = startPos;
		this.parseInfo = parseInfo;
	}

	public int getStartPos() {
		return startPos;
	}
	
	public int getParseLength() {
		return parseLength;
	}
	public void setParseLength(int parseLength) {
		this.parseLength = parseLength;
	}
	
	public IsoValue<?> getIsoValue() {
		return value;
	}
	public void setIsoValue(IsoValue<?> value) {
		this.value = value;
	}
	
	public FieldParseInfo getParseInfo() {
		return parseInfo;
	}
}
