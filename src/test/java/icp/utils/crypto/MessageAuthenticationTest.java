/*
 * Checks MessageAuthentication, which feeds message blocks into an HMAC and compares the result
 * with a given MAC, as bytes or as Base64. Once the result is taken, further blocks are refused
 * until reset. Also covers how non-string blocks become bytes, the payment MAC keys from MacUtils,
 * and Utils.genUniqueId.
 */
package icp.utils.crypto;

import static org.junit.Assert.*;

import icp.utils.Converter;
import icp.utils.InvalidOperationException;
import icp.utils.Utils;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class MessageAuthenticationTest {

	@Test
	public void hmacSha1OfBlocksMatchesRfc2202AndVerifies() throws Exception {
		MessageAuthentication m = new MessageAuthentication();
		m.init("Jefe".getBytes("US-ASCII"));
		// Blocks are concatenated, so string and byte blocks split anywhere give the MAC of the
		// whole text.
		m.addMessageBlock("what do ya ");
		m.addMessageBlock("want for nothing?".getBytes("US-ASCII"));
		byte[] mac = Converter.hexStringToBin("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79");
		assertArrayEquals(mac, m.getMacResult());
		assertTrue(m.verifyWith(mac));
		assertTrue(m.verifyWith(Base64.getEncoder().encodeToString(mac)));
		assertFalse(m.verifyWith(new byte[20]));
		// An empty string does not verify.
		assertFalse(m.verifyWith(""));
	}

	@Test
	public void blocksAfterTheResultAreRefusedUntilReset() throws Exception {
		MessageAuthentication m = new MessageAuthentication();
		m.init("HmacSHA1", Converter.hexStringToBin("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		m.addMessageBlock("Hi There");
		byte[] first = m.getMacResult();
		try {
			// After getMacResult the instance takes no more blocks.
			m.addMessageBlock("more");
			fail();
		} catch (InvalidOperationException e) {
		}
		m.reset();
		m.addMessageBlock("Hi ");
		m.addMessageBlock("There");
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", Converter.binToHexString(m.getMacResult(), true));
		// Taking the result again returns the same bytes, and the split blocks match the single
		// one.
		assertArrayEquals(first, m.getMacResult());
	}

	@Test
	public void numbersHashAsTextAndNullAsOneZeroByte() throws Exception {
		MessageAuthentication m = new MessageAuthentication();
		m.init(new byte[20]);
		m.addMessageBlock(42L);
		// The null block becomes a single zero byte, so the three blocks hash like "42\0true".
		m.addMessageBlock((String) null);
		m.addMessageBlock(true);
		assertArrayEquals(hmac("42\0true"), m.getMacResult());
	}

	/**
	 * The reference HMAC is computed straight with the JDK, using the same 20-byte key the number
	 * test gives to init.
	 */
	private static byte[] hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"));
		return mac.doFinal(text.getBytes("UTF-8"));
	}

	@Test
	public void paymentMacKeys() throws Exception {
		assertEquals("00A1B2C3D4E5F60718293A4B5C6D7E8F", Converter.binToHexString(MacUtils.readPaymentMacKey()));
		String key = MacUtils.genPaymentMacKeyHex();
		// 40 upper-case hex digits are 20 bytes; two calls must give different keys.
		assertTrue(key, key.matches("[0-9A-F]{40}"));
		assertNotEquals(key, MacUtils.genPaymentMacKeyHex());
	}

	@Test
	public void uniqueIdsAreUrlSafeHmacsOfTheScope() throws Exception {
		String id = Utils.genUniqueId();
		// A 20-byte HMAC is 28 Base64 characters ending in one "=". That "=" maps to "_", and "+"
		// and "/" map to "!" and "-".
		assertTrue(id, id.matches("[A-Za-z0-9!\\-]{27}_"));
		assertNotEquals(id, Utils.genUniqueId());
		String fixed = Base64.getEncoder().encodeToString(hmac("order")).replace('/', '-').replace('=', '_').replace('+', '!');
		// With false the id depends only on the scope, so the test can recompute it.
		assertEquals(fixed, Utils.genUniqueId("order", false));
	}
}
