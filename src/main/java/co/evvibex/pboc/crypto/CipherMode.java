package co.evvibex.pboc.crypto;

/**
 * DES block modes that take an IV, used as "DES/" + getSpec() + "/NoPadding".
 */
public enum CipherMode {
	CBC("CBC"), CFB("CFB"), OFB("OFB");

	private final String spec;

	CipherMode(String spec) {
		this.spec = spec;
	}

	public String getSpec() {
		return spec;
	}
}
