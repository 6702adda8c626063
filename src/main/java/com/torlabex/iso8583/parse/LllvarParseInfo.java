/*
 * Gives FieldParseInfo the LLLVAR type and length 0, as the field has no fixed length.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses LLLVAR fields. */
public class LllvarParseInfo extends FieldParseInfo {

	public LllvarParseInfo() {
		super(IsoType.LLLVAR, 0);
	}
}
