/*
 * len counts bytes, which appear as 2*len hex characters in text form.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoType;

/** Parses BINARY fields. */
public class BinaryParseInfo extends FieldParseInfo {

	public BinaryParseInfo(int len) {
		super(IsoType.BINARY, len);
	}
}
