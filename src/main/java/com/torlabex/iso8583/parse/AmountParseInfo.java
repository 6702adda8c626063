/*
 * AMOUNT is always 12 digits, so no length is passed.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses AMOUNT fields. */
public class AmountParseInfo extends FieldParseInfo {

	public AmountParseInfo() {
		super(IsoType.AMOUNT, 0);
	}
}
