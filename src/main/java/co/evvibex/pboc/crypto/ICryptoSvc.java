package co.evvibex.pboc.crypto;

import java.security.GeneralSecurityException;

/**
 * Hex-string front end to the byte helpers. Every argument and result is hex text with two digits
 * per byte, so 8- and 16-byte keys are 16 and 32 hex digits.
 */
public interface ICryptoSvc {
	/**
	 * Calculate 8 bytes block length data MAC value.
	 * @param data input data
	 * @param key 8 or 16 bytes length key
	 * @param iv initial value
	 * @return mac with hex format.
	 * @throws GeneralSecurityException
	 */
	public String desMac(String data, String key, String iv) throws GeneralSecurityException;
	/**
	 * DES Encrypt data
	 * @param data input data
	 * @param key 8 or 16 bytes length key
	 * @return encrypted data.
	 * @throws GeneralSecurityException
	 */
	public String desEncrypt(String data, String key) throws GeneralSecurityException;
	/**
	 * DES Decrypt data
	 * @param data input data
	 * @param key 8 or 16 bytes length key
	 * @return decrypted data.
	 * @throws GeneralSecurityException
	 */
	public String desDecrypt(String data, String key) throws GeneralSecurityException;
	/**
	 * PBOC EMV key diverse algorithm, divers key just 16 bytes data.
	 * @param masterKey master key
	 * @param seed seed for diversing key.
	 * @return diversed key value.
	 * @throws GeneralSecurityException
	 */
	public String diverseKey(String masterKey, String seed) throws GeneralSecurityException;
	/**
	 * Bit XOR operation.
	 * @param a first argument
	 * @param b second argument
	 * @return return XORED value.
	 * @throws GeneralSecurityException
	 */
	public String xor(String a, String b) throws GeneralSecurityException;
	/**
	 * Bit NOT operation.
	 * @param hexA
	 * @return
	 */
	public String not(String hexA);
}
