/*
 * Checks PbocCryptoSvc and CryptoUtils against known DES vectors and against results computed by
 * the JDK's own DES and DESede ciphers through jdk(). The service takes and returns hex strings,
 * data before key, and reports bad input through GeneralSecurityException; CryptoUtils works on
 * byte arrays with an explicit IV and CipherMode. K16 is a double-length key, and the JDK
 * comparisons spell out its three-key form as K16 plus its left half.
 */
package co.evvibex.pboc.crypto;

import static org.junit.Assert.*;

import java.security.GeneralSecurityException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PbocCryptoSvcTest {

	private final PbocCryptoSvc svc = new PbocCryptoSvc();

	/**
	 * 32 hex digits, so 16 bytes: the left and right halves of a two-key triple DES key.
	 */
	private static final String K16 = "0123456789ABCDEFFEDCBA9876543210";

	private static byte[] bin(String hex) {
		return CryptoUtils.hexStringToBin(hex);
	}

	/** Encryption by the JDK alone, as the expected value. */
	private static byte[] jdk(String alg, String mode, String key, String iv, byte[] data) throws Exception {
		// NoPadding means data must already be whole 8-byte blocks; alg is a JDK name such as DES
		// or DESede.
		Cipher c = Cipher.getInstance(alg + "/" + mode + "/NoPadding");
		SecretKeySpec k = new SecretKeySpec(bin(key), alg);
		// A null iv suits ECB, which takes none.
		if (iv == null) {
			c.init(Cipher.ENCRYPT_MODE, k);
		} else {
			c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(bin(iv)));
		}
		return c.doFinal(data);
	}

	@Test
	public void desEncryptAndDecryptMatchPublishedVectors() throws Exception {
		// Each row is key, plaintext, ciphertext.
		String[][] vectors = {
				{ "0123456789ABCDEF", "4E6F772069732074", "3FA40E8A984D4815" },
				{ "133457799BBCDFF1", "0123456789ABCDEF", "85E813540F0AB405" },
				// two-key triple DES: the key's published check value
				{ K16, "0000000000000000", "08D7B4FB629D0885" } };
		for (String[] v : vectors) {
			// desEncrypt and desDecrypt take the data first and the key second.
			assertEquals(v[2], svc.desEncrypt(v[1], v[0]));
			assertEquals(v[1], svc.desDecrypt(v[2], v[0]));
		}
	}

	@Test
	public void desMacChainsDesCbcOverPbocPaddingAndEndsX919WithTwoKeys() throws Exception {
		String iv = "1122334455667788";
		// 5 bytes pad to one block, 8 bytes take a whole extra block
		for (String d : new String[] { "0102030405", "0102030405060708" }) {
			// 0102030405 becomes 0102030405800000, one block, while 0102030405060708 becomes
			// 0102030405060708 followed by 8000000000000000, two blocks.
			String p = d + "80";
			while (p.length() % 16 != 0) {
				p += "00";
			}
			byte[] padded = bin(p);
			byte[] cbc = jdk("DES", "CBC", "0123456789ABCDEF", iv, padded);
			// The single-key MAC is the last 8 bytes of the CBC output.
			String mac1 = CryptoUtils.binToHexString(CryptoUtils.subBytes(cbc, cbc.length - 8, 8));
			assertEquals(mac1, svc.desMac(d, "0123456789ABCDEF", iv));

			// X9.19: single DES under the left half, the last block under triple DES
			byte[] head = CryptoUtils.subBytes(padded, 0, padded.length - 8);
			// head is empty or one block here, so its whole CBC output is the chaining value for
			// the last block.
			String chain = head.length == 0 ? iv : CryptoUtils.binToHexString(jdk("DES", "CBC", K16.substring(0, 16), iv, head));
			// The JDK's DESede needs 24 bytes, so the two-key form is spelled K1 K2 K1.
			byte[] last = jdk("DESede", "CBC", K16 + K16.substring(0, 16), chain, CryptoUtils.subBytes(padded, head.length, 8));
			assertEquals(CryptoUtils.binToHexString(last), svc.desMac(d, K16, iv));
		}
		assertEquals(svc.desMac("0102030405", K16, "0000000000000000"), svc.desMac("0102030405", K16, ""));
	}

	@Test
	public void diverseKeyEncryptsTheLastEightSeedBytesAndTheirInverse() throws Exception {
		// The expected right half is the FF block encrypted under K16, the bitwise inverse of the
		// zero seed.
		String right = CryptoUtils.binToHexString(jdk("DESede", "ECB", K16 + K16.substring(0, 16), null, bin("FFFFFFFFFFFFFFFF")));
		assertEquals("08D7B4FB629D0885" + right, svc.diverseKey(K16, "0000000000000000"));
		// A 16-byte seed whose last 8 bytes are zero gives the same key, since only those 8 bytes
		// are used.
		assertEquals("08D7B4FB629D0885" + right, svc.diverseKey(K16, "11223344556677880000000000000000"));
	}

	@Test
	public void xorAndNot() throws Exception {
		// 0F xor FF is F0 and 0F xor 00 is 0F, giving F00F.
		assertEquals("F00F", svc.xor("0F0F", "FF00"));
		// Each bit flips: 0F to F0 and A5 to 5A.
		assertEquals("F05A", svc.not("0FA5"));
		assertEquals("", svc.not(" "));
		try {
			// Operands of 2 and 1 bytes must be refused.
			svc.xor("0F0F", "FF");
			fail();
		} catch (GeneralSecurityException e) {
			assertEquals("XOR operaction failed with invalid data length.", e.getMessage());
		}
	}

	@Test
	public void blankArgumentsAndBadKeyLengthsAreRejected() throws Exception {
		// Each row is data then key: empty data, a blank key and null data must all be refused by
		// desEncrypt and desMac.
		String[][] calls = { { "", "0123456789ABCDEF" }, { "0000000000000000", " " }, { null, "00" } };
		for (String[] c : calls) {
			try {
				svc.desEncrypt(c[0], c[1]);
				fail();
			} catch (GeneralSecurityException e) {
				assertEquals("Invalid parameter.", e.getMessage());
			}
			try {
				svc.desMac(c[0], c[1], null);
				fail();
			} catch (GeneralSecurityException e) {
				assertEquals("Invalid parameter.", e.getMessage());
			}
		}
		try {
			// A 10-byte key, neither 8 nor 16 bytes, must fail with InvalidKeySpecException.
			svc.desDecrypt("0000000000000000", "0123456789ABCDEF0123");
			fail();
		} catch (InvalidKeySpecException e) {
		}
	}

	@Test
	public void ivModesMatchFips81AndRoundTripWithBothKeyLengths() throws Exception {
		// 24 bytes, three blocks, so no padding is involved.
		byte[] plain = "Now is the time for all ".getBytes("US-ASCII");
		byte[] iv = bin("1234567890ABCDEF");
		// Indexed by ordinal, so the order must follow CipherMode's declaration order.
		String[] fips81 = { "E5C7CDDE872BF27C43E934008C389C0F683788499A7C05F6",
				"F3096249C7F46E51A69E839B1A92F78403467133898EA622", "F3096249C7F46E5135F24A242EEB3D3F3D6D5BE3255AF8C3" };
		for (CipherMode cm : CipherMode.values()) {
			byte[] enc = CryptoUtils.desEncrypt(plain, bin("0123456789ABCDEF"), iv, cm);
			assertEquals(cm.name(), fips81[cm.ordinal()], CryptoUtils.binToHexString(enc));
			assertArrayEquals(plain, CryptoUtils.desDecrypt(enc, bin("0123456789ABCDEF"), iv, cm));

			enc = CryptoUtils.desEncrypt(plain, bin(K16), iv, cm);
			// cm.name() is handed to the JDK as the mode, so the enum names must be JDK mode
			// names.
			assertArrayEquals(cm.name(), jdk("DESede", cm.name(), K16 + K16.substring(0, 16), "1234567890ABCDEF", plain), enc);
			// In every mode a null IV must give different ciphertext from this IV.
			assertFalse(CryptoUtils.equals(enc, CryptoUtils.desEncrypt(plain, bin(K16), null, cm)));
			assertArrayEquals(cm.name(), plain, CryptoUtils.desDecrypt(enc, bin(K16), iv, cm));
		}
	}
}
