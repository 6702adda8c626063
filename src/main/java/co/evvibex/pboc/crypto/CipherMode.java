package co.evvibex.pboc.crypto;

/**
 * DES block modes that take an IV, used as "DES/" + getSpec() + "/NoPadding".
 */
public enum CipherMode {
	CBC, CFB, OFB;

	public String getSpec() {
		return name();
	}
}
