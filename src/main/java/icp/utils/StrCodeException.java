/*
 * Carries a string error code alongside the usual exception message and cause, so an exception can
 * be handled as an IStrCodeMsg. Constructors take the code and message from explicit strings, from
 * an ICodeMsg or IStrCodeMsg, or from a cause that implements one of those. The varargs forms fill
 * the message template once at construction, while format stores arguments that getMessage applies
 * on every read.
 */
package icp.utils;

/**
 * 扩展Exception，增加了String型的返回码。
 * 
 *
 */
public class StrCodeException extends Exception implements IStrCodeMsg {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays the empty string when a constructor has no source for a code, such as the no-arg,
	 * message-only and plain-cause forms.
	 */
	private String code = "";

	public String getCode() {
		return code;
	}
	
	@Override
	public String getMessage() {
		// Until format has been called the raw message is returned; after it, the message is used
		// as a template, so "bad %s" with args {"id"} reads "bad id".
		if(args==null) return super.getMessage();
		return String.format(super.getMessage(), args);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public StrCodeException() {
		
	}

	public StrCodeException(String msg, Throwable err) {
		super(msg, err);
	}

	public StrCodeException(String msg) {
		super(msg);
	}

	public StrCodeException(Throwable err) {
		super(err);
		// Only a cause that itself carries a code passes it on; any other cause leaves the code
		// empty.
		if (err instanceof ICodeMsg) {
			ICodeMsg codemsg = (ICodeMsg) err;
			this.code = "" + codemsg.getCode();
		} else if (err instanceof IStrCodeMsg) {
			IStrCodeMsg codemsg = (IStrCodeMsg) err;
			this.code = codemsg.getCode();
		}
	}

	public StrCodeException(String code, String msg, Throwable err) {
		super(msg, err);
		this.code = code;
	}

	public StrCodeException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public StrCodeException(ICodeMsg codemsg, Throwable err) {
		super(codemsg.getMessage(), err);
		this.code = "" + codemsg.getCode();
	}

	public StrCodeException(IStrCodeMsg codemsg, Throwable err) {
		super(codemsg.getMessage(), err);
		this.code = codemsg.getCode();
	}

	public StrCodeException(ICodeMsg codemsg) {
		super(codemsg.getMessage());
		this.code = "" + codemsg.getCode();
	}

	public StrCodeException(IStrCodeMsg codemsg) {
		super(codemsg.getMessage());
		this.code = codemsg.getCode();
	}

	public StrCodeException(ICodeMsg codemsg, Throwable err, Object... params) {
		super(String.format(codemsg.getMessage(), params), err);
		this.code = "" + codemsg.getCode();
	}

	public StrCodeException(IStrCodeMsg codemsg, Throwable err, Object... params) {
		super(String.format(codemsg.getMessage(), params), err);
		this.code = codemsg.getCode();
	}

	public StrCodeException(ICodeMsg codemsg, Object... params) {
		super(String.format(codemsg.getMessage(), params));
		this.code = "" + codemsg.getCode();
	}

	public StrCodeException(IStrCodeMsg codemsg, Object... params) {
		super(String.format(codemsg.getMessage(), params));
		this.code = codemsg.getCode();
	}

	private Object[] args=null;
	@Override
	public IStrCodeMsg format(Object... args) {
		this.args=args;
		return this;
	}

	public IStrCodeMsg getCodeMsg() {
		// Copies the message as formatted at this moment, so later format calls on this exception
		// do not change the returned object.
		return new StrCodeMsg(this.getCode(), this.getMessage());
	}

	@Override
	public String toPrettyString() {
		return String.format("%s [代码:%s]", this.getMessage(),this.getCode());
	}
	@Override
	public boolean isOK() {
		return false;
	}

}
