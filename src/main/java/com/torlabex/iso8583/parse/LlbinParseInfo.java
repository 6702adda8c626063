/*
 * Gives FieldParseInfo the LLBIN type and length 0, as the field has no fixed length.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses LLBIN fields. */
public class LlbinParseInfo extends FieldParseInfo {

	public LlbinParseInfo() {
		super(IsoType.LLBIN, 0);
	}
}
