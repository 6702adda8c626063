/*
 * Checks UpopConverterUtil's conversions between yuan text and fen amounts, and how it picks a
 * balance out of concatenated 20-character blocks.
 */
package icp.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpopConverterUtilTest {

	// two 20-character balance blocks: type in characters 2-3, amount in the last 12
	private static final String ISSUER = "0001" + "0000" + "000000012345";
	private static final String SETTLE = "0002" + "0000" + "000000000678";

	@Test
	public void yuanAndFen() {
		assertEquals("29", UpopConverterUtil.getTxnAmount("0.29"));
		assertEquals("10000", UpopConverterUtil.getTxnAmount(100));
		// The result, 3000000000, is above the int maximum of 2147483647, so the conversion must
		// not pass through an int.
		assertEquals("3000000000", UpopConverterUtil.getTxnAmount("30000000.00"));
		assertEquals("12.50", UpopConverterUtil.amountToMoney("1250"));
		assertEquals("12.50", UpopConverterUtil.getDisplayAmount("12.5"));
		// Text without a decimal point is read as fen, so "1250" shows as 12.50. Text that is not
		// a number, such as "null" or "12x", gives "".
		assertEquals("12.50", UpopConverterUtil.getDisplayAmount("1250"));
		assertEquals("", UpopConverterUtil.getDisplayAmount("null"));
		assertEquals("", UpopConverterUtil.getDisplayAmount("12x"));
	}

	@Test
	public void balanceBlocks() {
		// The type-1 block is found even though it comes second, and true strips the leading
		// zeros.
		assertEquals("12345", UpopConverterUtil.getBalanceAmount(1, SETTLE + ISSUER, true));
		assertEquals("000000000678", UpopConverterUtil.getBalanceAmount(2, SETTLE + ISSUER, false));
		// A missing block type and a string shorter than one block both give "", while an empty
		// string gives "0".
		assertEquals("", UpopConverterUtil.getBalanceAmount(2, ISSUER, true));
		assertEquals("", UpopConverterUtil.getBalanceAmount(1, "0001", true));
		assertEquals("0", UpopConverterUtil.getBalanceAmount(1, "", true));
		// The display amount reads the type-1 balance as fen: 12345 becomes 123.45.
		assertEquals("123.45", UpopConverterUtil.getDisplayAmount(ISSUER + SETTLE));
	}
}
