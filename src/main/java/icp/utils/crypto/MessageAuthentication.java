/*
 * Wraps a javax.crypto Mac so that typed values can be fed to it as message blocks and the
 * finished code can be checked against an expected one. A caller must first call one of the init
 * methods, then add blocks, then read or verify the result. Strings, numbers, booleans and dates
 * are turned into UTF-8 text before hashing. Null and empty inputs become a single zero byte. Once
 * the result has been taken, the object stays final until reset or init is called again.
 */
package icp.utils.crypto;

import icp.utils.Converter;
import icp.utils.InvalidOperationException;
import icp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class MessageAuthentication {
	private Mac macAlg = null;
	/**
	 * Caches the doFinal output; when it is non-null the object counts as finished.
	 */
	private byte[] finalCode = null;
	public static String CHARSET = "utf-8";

	public MessageAuthentication() {

	}

	public void init(Mac macAlg) {
		finalCode = null;
		this.macAlg = macAlg;
	}

	/**
	 * Builds the key from raw bytes for the named algorithm and clears any earlier result, so one
	 * instance can be reused with a new key.
	 */
	public void init(String macAlgName, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
		finalCode = null;
		SecretKey secretKey = new SecretKeySpec(key, macAlgName);
		macAlg = Mac.getInstance(macAlgName);
		macAlg.init(secretKey);
	}

	public static String DEFAULT_ALG = "HmacSHA1";

	public void init(byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
		init(DEFAULT_ALG, key);
	}

	public void init(String macAlgName, SecretKey key) throws NoSuchAlgorithmException, InvalidKeyException {
		finalCode = null;
		macAlg = Mac.getInstance(macAlgName);
		macAlg.init(key);
	}

	/**
	 * Needs a prior init, because macAlg starts out null.
	 */
	public void reset() {
		finalCode = null;
		macAlg.reset();
	}

	/**
	 * Single zero byte that stands in for a null or empty block.
	 */
	protected static final byte[] NULL_BYTES = { (byte) 0 };

	/**
	 * Blocks are appended back to back with no separator, so adding ("1","23") gives the same MAC
	 * as adding ("12","3"). An empty array adds nothing.
	 */
	public void addMessageBlock(byte[] data) throws InvalidOperationException {
		checkFinal();
		if (data == null) {
			addNullMessageBlock();
		} else {
			macAlg.update(data);
		}
	}

	protected void addNullMessageBlock() {
		macAlg.update(NULL_BYTES);
	}

	/**
	 * Guards against updating after doFinal. Without it, new blocks would silently start a fresh
	 * MAC while getMacResult kept returning the cached one.
	 */
	private void checkFinal() throws InvalidOperationException {
		if (finalCode != null) {
			throw new InvalidOperationException("一旦获取MAC最终的运算结果之后便不可再新增信息加入摘要运算。请调用 reset() 清除状态");
		}
	}

	/**
	 * Null and "" are both hashed as the zero byte, so the two cannot be told apart in the MAC.
	 */
	public void addMessageBlock(String data) throws InvalidOperationException {
		if ((data == null) || "".equals(data)) {
			addNullMessageBlock();
			return;
		}
		byte[] bytes;
		try {
			bytes = data.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			bytes = data.getBytes();
			e.printStackTrace();
		}
		addMessageBlock(bytes);
	}

	/**
	 * Hashes the decimal text, so 42 adds the bytes of "42".
	 */
	public void addMessageBlock(Long data) throws InvalidOperationException {
		if (data == null) {
			addNullMessageBlock();
			return;
		}
		addMessageBlock(data.toString());
	}

	public void addMessageBlock(long data) throws InvalidOperationException {
		addMessageBlock(new Long(data));
	}

	public void addMessageBlock(BigInteger data) throws InvalidOperationException {
		if (data == null) {
			addNullMessageBlock();
			return;
		}
		addMessageBlock(data.toString());
	}

	public void addMessageBlock(Double data) throws InvalidOperationException {
		if (data == null) {
			addNullMessageBlock();
			return;
		}
		addMessageBlock(data.toString());
	}

	public void addMessageBlock(double data) throws InvalidOperationException {
		addMessageBlock(new Double(data));
	}

	public void addMessageBlock(Boolean data) throws InvalidOperationException {
		if (data == null) {
			addNullMessageBlock();
			return;
		}
		addMessageBlock(data.toString());
	}

	public void addMessageBlock(boolean data) throws InvalidOperationException {
		addMessageBlock(new Boolean(data));
	}

	/**
	 * Uses Converter's date-time text, so both sides of a check must format dates the same way.
	 */
	public void addMessageBlock(Date data) throws InvalidOperationException {
		if (data == null) {
			addNullMessageBlock();
			return;
		}
		addMessageBlock(Converter.dateTimeToString(data));
	}

	/**
	 * Mac.doFinal resets the Mac, so the result is cached to make repeated calls, including the
	 * verify methods, return the same bytes.
	 */
	public byte[] getMacResult() {
		if (finalCode == null) {
			finalCode = macAlg.doFinal();
		}
		return finalCode;
	}

	public String getBase64MacResult() {
		return Converter.binToBase64String(getMacResult());
	}

	/**
	 * Empty or null input is rejected at once. Otherwise this finalizes the MAC and compares with
	 * MessageDigest.isEqual, whose running time does not depend on where the bytes differ.
	 */
	public boolean verifyWith(byte[] mac) {
		if (Utils.isEmpty(mac)) {
			return false;
		}
		byte[] computed = getMacResult();
		return MessageDigest.isEqual(computed, mac);
	}

	/**
	 * Compares the Base64 text of the computed MAC with the given text as UTF-8 bytes, so the
	 * encodings must match character for character.
	 */
	public boolean verifyWith(String macBase64) {
		if (Utils.isEmpty(macBase64)) {
			return false;
		}
		String computed = getBase64MacResult();
		return MessageDigest.isEqual(computed.getBytes(StandardCharsets.UTF_8),
				macBase64.getBytes(StandardCharsets.UTF_8));
	}
}
