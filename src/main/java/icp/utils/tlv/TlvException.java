/*
 * Checked exception raised when TLV data cannot be parsed or encoded.
 */
package icp.utils.tlv;

public class TlvException extends Exception {

	public TlvException() {
		super();
	}

	public TlvException(String msg, Throwable err) {
		super(msg, err);
	}

	public TlvException(String msg) {
		super(msg);
	}

	public TlvException(Throwable err) {
		super(err);
	}

}
