package com.torlabex.iso8583;

/**
 * The field types of an ISO 8583 message. ALPHA, NUMERIC and BINARY have a fixed length given
 * with each value, AMOUNT is always 12 digits, and the LL/LLL types carry a 2 or 3 digit length
 * prefix.
 */
public enum IsoType {
	ALPHA(true, 0),
	NUMERIC(true, 0),
	AMOUNT(false, 12),
	BINARY(true, 0),
	LLVAR(false, 2),
	LLLVAR(false, 3),
	LLBIN(false, 2),
	LLLBIN(false, 3);

	private final boolean needsLength;
	private final int digits;

	IsoType(boolean needsLength, int digits) {
		this.needsLength = needsLength;
		this.digits = digits;
	}

	/** True for the fixed-length types, whose values must be given a length. */
	public boolean needsLength() {
		return needsLength;
	}

	/** The digits of the length prefix of a variable type, 0 for the others. */
	public int getPrefixDigits() {
		return this == AMOUNT ? 0 : digits;
	}

	/** The fixed length of AMOUNT, 0 for the others. */
	public int getLength() {
		return this == AMOUNT ? digits : 0;
	}

	public boolean isBinary() {
		return this == BINARY || this == LLBIN || this == LLLBIN;
	}
}
