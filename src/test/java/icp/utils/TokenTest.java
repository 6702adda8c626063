/*
 * Checks two cursors over input: StringToken hands out leading substrings and BytesToken leading
 * byte runs, each moving past what it returned.
 */
package icp.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class TokenTest {

	@Test
	public void stringTokenTakesFromTheFront() {
		StringToken t = new StringToken("0200AB");
		assertEquals("0200", t.take(4).getToken());
		assertEquals("AB", t.getCurrent());
		assertEquals("AB", t.take(2).getToken());
		// With nothing left, take returns "". On a non-empty rest that is too short, it throws.
		assertEquals("", t.take(3).getToken());
		try {
			new StringToken("AB").take(3);
			fail();
		} catch (StringIndexOutOfBoundsException e) {
			// expected
		}
	}

	@Test
	public void bytesTokenReadsOnAndResets() {
		BytesToken t = new BytesToken(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2 }, t.token(2));
		assertArrayEquals(new byte[] { 3 }, t.token(1));
		try {
			t.token(1);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
		// reset rewinds the cursor to the first byte.
		t.reset();
		assertArrayEquals(new byte[] { 1 }, t.token(1));
	}
}
