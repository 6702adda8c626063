/*
 * Gives FieldParseInfo the NUMERIC type with the fixed length the caller passes as len.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses NUMERIC fields. */
public class NumericParseInfo extends FieldParseInfo {

	public NumericParseInfo(int len) {
		super(IsoType.NUMERIC, len);
	}
}
