/*
 * Gives FieldParseInfo the LLVAR type and length 0, as the field has no fixed length.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses LLVAR fields. */
public class LlvarParseInfo extends FieldParseInfo {

	public LlvarParseInfo() {
		super(IsoType.LLVAR, 0);
	}
}
