/*
 * Exception that carries a code and message, usually one of the MsgProcErrCodes constants. It
 * passes every argument on to ErrorWithCodeException. The public transMsg of the processor catches
 * it and copies its code and message into the ResultData it returns.
 */
package co.evvibex.msg.utils;

import icp.utils.ErrorWithCodeException;
import icp.utils.ICodeMsg;

public class MsgProcException extends ErrorWithCodeException {

	private static final long serialVersionUID = 1L;

	public MsgProcException(ICodeMsg codemsg, Throwable err) {
		super(codemsg, err);
	}

	public MsgProcException(ICodeMsg codemsg) {
		super(codemsg);
	}

	public MsgProcException() {
		super();
	}

	public MsgProcException(int code, String msg, Throwable err) {
		super(code, msg, err);
	}

	public MsgProcException(int code, String msg) {
		super(code, msg);
	}

	public MsgProcException(int code, Throwable err) {
		super(code, err);
	}

	public MsgProcException(int code) {
		super(code);
	}

	public MsgProcException(String msg, Throwable err) {
		super(msg, err);
	}

	public MsgProcException(String msg) {
		super(msg);
	}

	public MsgProcException(Throwable err) {
		super(err);
	}

	/**
	 * A call with only a code message and a Throwable resolves to the two-argument constructor
	 * above, not this one, because Java prefers a non-varargs match.
	 */
	public MsgProcException(ICodeMsg codemsg, Object... params) {
		super(codemsg, params);
	}

	public MsgProcException(ICodeMsg codemsg, Throwable err,
			Object... params) {
		super(codemsg, err, params);
	}

}
