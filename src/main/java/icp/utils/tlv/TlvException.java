package icp.utils.tlv;

public class TlvException extends Exception {

	public TlvException() {
		super();
	}

	public TlvException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public TlvException(String arg0) {
		super(arg0);
	}

	public TlvException(Throwable arg0) {
		super(arg0);
	}

}
