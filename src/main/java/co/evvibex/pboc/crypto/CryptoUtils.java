package co.evvibex.pboc.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static DES, two-key triple-DES, MAC and hex helpers on raw byte arrays. An 8-byte key selects
 * single DES; a 16-byte key is split into halves ka and kb and used as ka, kb, ka.
 */
public class CryptoUtils {
	static String toString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}
	static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		} else if ("".equals(str.trim())) {
			return true;
		}
		return false;
	}
	static boolean isEmpty(Object[] array) {
		if (array == null) {
			return true;
		} else if (array.length == 0) {
			return true;
		}
		return false;
	}
	/**
	 * Blank strings count as empty. Types other than String, byte[] and Object[] are never empty.
	 */
	static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		} else if (obj instanceof String) {
			return isEmpty((String)obj);
		} else if (obj instanceof byte[]) {
			return isEmpty((byte[])obj);
		} else if (obj instanceof Object[]) {
			return isEmpty((Object[])obj);
		}
		return false;
	}
	static boolean isEmpty(byte[] array) {
		if (array == null) {
			return true;
		} else if (array.length == 0) {
			return true;
		}
		return false;
	}
	/**
	 * Presentation values
	 */
	private static final String[] hexChars = {
		"0", "1", "2", "3",
		"4", "5", "6", "7",
		"8", "9", "A", "B",
		"C", "D", "E", "F",
	};
	/**
	 * Convert binary data to Hex string presentation.
	 * @param binData binary data to convert.
	 * @return Hex string data for binary value.
	 */
	static String binToHexString(byte[] binData) {
		if (isEmpty(binData)) {
			return "";
		}
		StringBuffer out = new StringBuffer(256);
		for (int i = 0;  i < binData.length; i++) {
			// The shift keeps the byte's sign, so the mask is needed. Example: (byte)0xA5 >> 4 is
			// 0xFFFFFFFA, and & 0x0F gives 0x0A, which prints "A".
			out.append(hexChars[(binData[i] >> 4) & 0x0F]);
			out.append(hexChars[binData[i] & 0x0F]);
		}
		return out.toString();
	}
	/**
	 * Parse hex string to binary data.
	 * @param hexStr hex string
	 * @return binary data parsed from the hex string.
	 */
	static byte[] hexStringToBin(String hexStr) {
		// null, "" and whitespace-only text all return null, not an empty array.
		if (isEmpty(hexStr)) {
			return null;
		}
		// Two hex digits make one byte, so the length must be even. With an odd length the last
		// substring runs past the end and throws. A non-hex digit makes parseInt throw
		// NumberFormatException.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length(); i += 2) {
			String toParse = hexStr.substring(i, i + 2);
			// parseInt gives 0..255, and the cast keeps the low 8 bits, so "FF" becomes -1.
			result[i/2] = (byte)Integer.parseInt(toParse, 16);
		}
		return result;
	}
	/**
	 * Two nulls compare equal. A single null never equals anything.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null) {
			return false;
		}
		if (b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	private static Random GRANDOM = new SecureRandom();
	/**
	 * Generate a random int value between min to max.
	 * @param min value from
	 * @param max value to
	 * @return a random int value.
	 */
	static int getRandomInt(int min, int max) {
		// For max > min the result is in min..max-1, because nextDouble is below 1 and the cast
		// truncates. When max == min it returns min.
		return min + (int)(GRANDOM.nextDouble() * (max - min));
	}

	/**
	 * Generate a random byte sequence in length len.
	 * @param len request of byte lenght.
	 * @return a random byte sequence.
	 */
	static byte[] getRandomBytes(int len) {
		byte[] r = new byte[len];
		GRANDOM.nextBytes(r);
		return r;
	}

	/**
	 * make byte array filled by specified value val.
	 * @param val fill value
	 * @param len repeat length
	 * @return byte array filled by val
	 */
	static byte[] fillBytes(int val,int len) {
		byte[] r = new byte[len];
		fillBytes(r, val);
		return r;
	}
	/**
	 * make byte array filled by specified value.
	 * @param data input and output array.
	 * @param val fill value.
	 */
	static void fillBytes(byte[] data, int val) {
		for (int i = 0; i < data.length; i++) {
			// Only the low 8 bits of val are stored.
			data[i] = (byte)val;
		}
	}
	/**
	 * Single DES encryption.
	 * @param data
	 * @param key
	 * @param iv
	 * @param cm
	 * @return
	 * @throws GeneralSecurityException
	 */
	static byte[] desEncrypt1(byte[] data, byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
		// NoPadding means data length must be a multiple of 8, or doFinal throws
		// IllegalBlockSizeException. Pad beforehand if needed.
		Cipher cipher = Cipher.getInstance("DES/"+ cm.getSpec() + "/NoPadding");
		// A null or empty IV becomes eight zero bytes. Otherwise the IV must be 8 bytes, the DES
		// block size.
		if (iv == null || iv.length == 0) {
			iv = new byte[8];
		}
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// process data in 8 bytes block.
		byte[] encryptedData = cipher.doFinal(data);
		return encryptedData;
	}
	static byte[] desEncrypt1(byte[] data, byte[] key) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// process data in 8 bytes block.
		byte[] encryptedData = cipher.doFinal(data);
		return encryptedData;
	}
	static byte[] desDecrypt1(byte[] encData,byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance("DES/"+ cm.getSpec() + "/NoPadding");
		if (iv == null || iv.length == 0) {
			iv = new byte[8];
		}
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

		// process data in 8 bytes block.
		byte[] decryptedData = cipher.doFinal(encData);
		return decryptedData;
	}
	static byte[] desDecrypt1(byte[] encData,byte[] key) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		// process data in 8 bytes block.
		byte[] decryptedData = cipher.doFinal(encData);
		return decryptedData;
	}
	/**
	 * Two-key triple-DES in a chained mode. The mode chains over the whole ka, kb, ka block
	 * operation, as standard triple-DES does, so the three passes run as one DESede cipher with
	 * the key ka kb ka. A null or empty IV becomes eight zero bytes.
	 */
	static byte[] desede(byte[] data, byte[] ka, byte[] kb, byte[] iv, CipherMode cm, int opmode) throws GeneralSecurityException {
		byte[] k3 = new byte[24];
		System.arraycopy(ka, 0, k3, 0, 8);
		System.arraycopy(kb, 0, k3, 8, 8);
		System.arraycopy(ka, 0, k3, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/" + cm.getSpec() + "/NoPadding");
		if (iv == null || iv.length == 0) {
			iv = new byte[8];
		}
		cipher.init(opmode, new SecretKeySpec(k3, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
	/**
	 * Encryption DES Trippe option.
	 * @param data
	 * @param key
	 * @param iv
	 * @return
	 * @throws GeneralSecurityException
	 */
	static byte[] desEncrypt2(byte[] data, byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		// key must be in 16 bytes.
		if (key.length != 16) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 16 bytes for TrippleDes opt.)!");
		}
		// ka is bytes 0-7 and kb is bytes 8-15 of the key.
		byte[] ka = new byte[8];
		byte[] kb = new byte[8];
		System.arraycopy(key, 0, ka, 0, 8);
		System.arraycopy(key, 8, kb, 0, 8);
		return desede(data, ka, kb, iv, cm, Cipher.ENCRYPT_MODE);
	}
	static byte[] desEncrypt2(byte[] data, byte[] key) throws GeneralSecurityException {
		// key must be in 16 bytes.
		if (key.length != 16) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 16 bytes for TrippleDes opt.)!");
		}
		byte[] ka = new byte[8];
		byte[] kb = new byte[8];
		System.arraycopy(key, 0, ka, 0, 8);
		System.arraycopy(key, 8, kb, 0, 8);
		byte[] result = desEncrypt1(data, ka);
		result = desDecrypt1(result, kb);
		result = desEncrypt1(result, ka);
		return result;
	}
	static byte[] desDecrypt2(byte[] data, byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		// key must be in 16 bytes.
		if (key.length != 16) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 16 bytes for TrippleDes opt.)!");
		}
		byte[] ka = new byte[8];
		byte[] kb = new byte[8];
		System.arraycopy(key, 0, ka, 0, 8);
		System.arraycopy(key, 8, kb, 0, 8);
		// The same DESede cipher, so this undoes desEncrypt2 with the same IV and mode.
		return desede(data, ka, kb, iv, cm, Cipher.DECRYPT_MODE);
	}
	static byte[] desDecrypt2(byte[] data, byte[] key) throws GeneralSecurityException {
		// key must be in 16 bytes.
		if (key.length != 16) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 16 bytes for TrippleDes opt.)!");
		}
		byte[] ka = new byte[8];
		byte[] kb = new byte[8];
		System.arraycopy(key, 0, ka, 0, 8);
		System.arraycopy(key, 8, kb, 0, 8);
		byte[] result = desDecrypt1(data, ka);
		result = desEncrypt1(result, kb);
		result = desDecrypt1(result, ka);
		return result;
	}
	public static byte[] xor(byte[] a,byte[] b) throws GeneralSecurityException {
		// Lengths must match. A null argument throws NullPointerException.
		if (a.length != b.length) {
			throw new GeneralSecurityException("XOR operaction failed with invalid data length.");
		}
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = (byte)(a[i] ^ b[i]);
		}
		return r;
	}
	public static byte[] not(byte[] ba) {
		byte[] r = new byte[ba.length];
		for (int i = 0; i < ba.length; i++) {
			// ~ works on the int-promoted byte, and the cast keeps the low 8 bits, e.g. 0x0F
			// becomes 0xF0.
			r[i] = (byte)~ba[i];
		}
		return r;
	}
	/**
	 * Padding algorithm as below:
	 * Append 80 on end of data, then fill with pad until the length reaches the next
	 * multiple of blockLength. A full extra block is added if data is already aligned.
	 * Examples (blockLength 8, pad 00):
	 * 	XX XX XX => XX XX XX 80 00 00 00 00
	 * 	XX XX XX XX XX XX XX XX => XX XX XX XX XX XX XX XX 80 00 00 00 00 00 00 00
	 * @param data input data.
	 * @param blockLength block length.
	 * @param pad fill value.
	 * @return padding data.
	 */
	public static byte[] padding(byte[] data, int blockLength, byte pad) {
		// blockLength must be positive, since zero throws ArithmeticException. Example with block
		// 8: 3 bytes give m=3 and length 8. 8 bytes give m=0 and length 16, because the 0x80
		// marker always needs room.
		int m = data.length % blockLength;
		byte[] r;
		if (m == 0) {
			r = new byte[data.length + blockLength];
		} else {
			r = new byte[data.length + (blockLength - m)];
		}
		// New arrays are already zero, so the array is filled only for a non-zero pad. Filling
		// happens before the copy so the data overwrites the front.
		if (pad != 0) {
			fillBytes(r, pad);
		}
		System.arraycopy(data, 0, r, 0, data.length);
		// This index is always inside r, which is at least one byte longer than data.
		r[data.length] = (byte)0x80;
		return r;
	}
	/**
	 * Same layout as padding() with pad 00.
	 */
	static byte[] desMacPadding(byte[] data, int blockLength) {
		int m = data.length % blockLength;
		byte[] r;
		if (m == 0) {
			r = new byte[data.length + blockLength];
		} else {
			r = new byte[data.length + (blockLength - m)];
		}
		System.arraycopy(data, 0, r, 0, data.length);
		r[data.length] = (byte)0x80;
		return r;
	}
	/**
	 * DES MAC algorithem
	 * @param data input data
	 * @param key 8 bytes.
	 * @param iv initial value.
	 * @return
	 * @throws GeneralSecurityException
	 */
	static byte[] desMac1(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
		// A null IV means eight zero bytes. Unlike desEncrypt1, an empty IV is rejected by the
		// length check below.
		if (iv == null) {
			iv = new byte[8];
		}
		if (iv.length != 8) {
			throw new GeneralSecurityException("Invalid IV length (must be 8 bytes)!");
		}
		if (key.length != 8) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 bytes for DesMac1 opt.)!");
		}
		data = desMacPadding(data, 8);
		// PBOC specifile padding 80 00 00 00 00 00 00 00
		byte[] r = iv;
		// Each 8-byte block is XORed with the previous result and encrypted under key. The MAC is
		// the last 8-byte result. Example: 5 data bytes pad to one block, and 8 data bytes pad to
		// two.
		for (int i = 0; i < data.length; i += 8) {
			byte[] dataBlock = new byte[8];
			System.arraycopy(data, i, dataBlock, 0, 8);
			byte[] seed = xor(r, dataBlock);
			r = desEncrypt1(seed, key);
		}
		return r;
	}
	/**
	 * DES MAC double key for option.
	 * @param data
	 * @param key 16 bytes.
	 * @param iv
	 * @return
	 * @throws GeneralSecurityException
	 */
	static byte[] desMac2(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
		if (key.length != 16) {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 16 bytes for DesMac2 opt.)!");
		}
		byte[] ka = new byte[8];
		byte[] kb = new byte[8];
		System.arraycopy(key, 0, ka, 0, 8);
		System.arraycopy(key, 8, kb, 0, 8);
		// The chain runs with ka alone. Only the final block is then decrypted with kb and
		// encrypted again with ka.
		byte[] enc = desMac1(data, ka, iv);
		enc = desDecrypt1(enc, kb);
		enc = desEncrypt1(enc, ka);
		return enc;
	}
	public static byte[] desMac(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
		if (key.length == 8) {
			return desMac1(data, key, iv);
		} else if (key.length == 16) {
			return desMac2(data, key, iv);
		} else {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 or 16 bytes for DesMac opt.)!");
		}
	}
	public static byte[] desEncrypt(byte[] data,byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		if (key.length == 8) {
			return desEncrypt1(data, key, iv, cm);
		} else if (key.length == 16) {
			return desEncrypt2(data, key, iv, cm);
		} else {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 or 16 bytes for DES opt.)!");
		}
	}
	public static byte[] desEncrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		if (key.length == 8) {
			return desEncrypt1(data, key);
		} else if (key.length == 16) {
			return desEncrypt2(data, key);
		} else {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 or 16 bytes for DES opt.)!");
		}
	}
	public static byte[] desDecrypt(byte[] data,byte[] key, byte[] iv, CipherMode cm) throws GeneralSecurityException {
		if (key.length == 8) {
			return desDecrypt1(data, key, iv, cm);
		} else if (key.length == 16) {
			return desDecrypt2(data, key, iv, cm);
		} else {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 or 16 bytes for DES opt.)!");
		}
	}
	public static byte[] desDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		if (key.length == 8) {
			return desDecrypt1(data, key);
		} else if (key.length == 16) {
			return desDecrypt2(data, key);
		} else {
			throw new InvalidKeySpecException("Invalid Key lengthlength (must be 8 or 16 bytes for DES opt.)!");
		}
	}
	/**
	 * Diverse a key from the master key and the seed.
	 * baMasterKey - master key for key diversification.
	 * baSeed - seed data, only the last 8 bytes are used.
	 * return - encryption of the seed followed by encryption of the inverted seed.
	 */
	public static byte[] diverseKey(byte[] baMasterKey, byte[] baSeed) throws GeneralSecurityException {
		byte[] r = null;
		byte[] baSeed1 = baSeed;
		// Seeds longer than 8 bytes are cut to their last 8. Shorter seeds are used as they are,
		// and any length that is not a multiple of 8 fails in the cipher.
		if (baSeed.length > 8) {
			// get last 8 bytes of seed data.
			baSeed1 =  new byte[8];
			System.arraycopy(baSeed, baSeed.length - 8, baSeed1, 0, 8);
		}
		byte[] baSeed2 = not(baSeed1);
		// Result is E(seed) followed by E(~seed), so an 8-byte seed gives 16 bytes.
		byte[] ra = desEncrypt(baSeed1, baMasterKey);
		byte[] rb = desEncrypt(baSeed2, baMasterKey);
		r = new byte[ra.length + rb.length];
		System.arraycopy(ra, 0, r, 0, ra.length);
		System.arraycopy(rb, 0, r, ra.length, rb.length);
		return r;
	}
	public static byte[] subBytes(byte[] data, int offset, int len) {
		// len is clipped to the bytes left after offset. Example: 10 bytes, offset 6, len 8 gives
		// 4 bytes. An offset past the end gives a negative size and throws.
		len = Math.min(len, data.length - offset);
		
		byte[] r = new byte[len];
		System.arraycopy(data, offset, r, 0, len);
		return r;
	}
}
