/*
 * Gives FieldParseInfo the LLLBIN type and length 0, as the field has no fixed length.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses LLLBIN fields. */
public class LllbinParseInfo extends FieldParseInfo {

	public LllbinParseInfo() {
		super(IsoType.LLLBIN, 0);
	}
}
