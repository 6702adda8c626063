/*
 * Exposes the byte-level routines of CryptoUtils over hex strings: each method parses its hex
 * arguments into bytes, rejects missing ones, calls the matching CryptoUtils routine and returns
 * the result as uppercase hex. The class holds no state, so its methods can be called in any
 * order.
 */
package co.evvibex.pboc.crypto;

import java.security.GeneralSecurityException;

public class PbocCryptoSvc implements ICryptoSvc {
	@Override
	public String desMac(String data, String key, String iv) throws GeneralSecurityException {
		byte[] bData = CryptoUtils.hexStringToBin(data);
		byte[] bKey = CryptoUtils.hexStringToBin(key);
		byte[] bIv = CryptoUtils.hexStringToBin(iv);

		// The IV is left out of the check, so a blank IV parses to null and the MAC starts from
		// eight zero bytes.
		checkEmpty(bData, bKey);
		byte[] br = CryptoUtils.desMac(bData, bKey, bIv);
		return CryptoUtils.binToHexString(br);
	}

	@Override
	public String desEncrypt(String data, String key) throws GeneralSecurityException {
		byte[] bData = CryptoUtils.hexStringToBin(data);
		byte[] bKey = CryptoUtils.hexStringToBin(key);
		checkEmpty(bData, bKey);
		byte[] br = CryptoUtils.desEncrypt(bData, bKey);
		return CryptoUtils.binToHexString(br);
	}

	@Override
	public String desDecrypt(String data, String key) throws GeneralSecurityException {
		byte[] bData = CryptoUtils.hexStringToBin(data);
		byte[] bKey = CryptoUtils.hexStringToBin(key);
		checkEmpty(bData, bKey);
		byte[] br = CryptoUtils.desDecrypt(bData, bKey);
		return CryptoUtils.binToHexString(br);
	}

	@Override
	public String diverseKey(String masterKey, String seed) throws GeneralSecurityException {
		byte[] bMasterKey = CryptoUtils.hexStringToBin(masterKey);
		byte[] bSeed = CryptoUtils.hexStringToBin(seed);
		checkEmpty(bMasterKey, bSeed);
		byte[] br = CryptoUtils.diverseKey(bMasterKey, bSeed);
		return CryptoUtils.binToHexString(br);
	}

	@Override
	public String xor(String a, String b) throws GeneralSecurityException {
		byte[] ba = CryptoUtils.hexStringToBin(a);
		byte[] bb = CryptoUtils.hexStringToBin(b);
		checkEmpty(ba, bb);
		byte[] br = CryptoUtils.xor(ba, bb);
		return CryptoUtils.binToHexString(br);
	}

	@Override
	public String not(String hexA) {
		byte[] ba = CryptoUtils.hexStringToBin(hexA);
		// Blank input gives an empty string here instead of the exception the other methods throw.
		if (ba == null) {
			return "";
		}
		byte[] br = CryptoUtils.not(ba);
		return CryptoUtils.binToHexString(br);
	}
	/**
	 * Throws on the first argument that is null or zero length, which is how a blank hex string
	 * arrives after parsing.
	 */
	private void checkEmpty(Object ...objects) throws GeneralSecurityException {
		for (Object obj : objects) {
			if (CryptoUtils.isEmpty(obj)) {
				throw new GeneralSecurityException("Invalid parameter.");
			}
		}
	}
}
