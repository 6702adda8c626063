/*
 * Reads ALPHA fields of len characters, in text and binary form alike.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses ALPHA fields. */
public class AlphaParseInfo extends FieldParseInfo {

	public AlphaParseInfo(int len) {
		super(IsoType.ALPHA, len);
	}
}
