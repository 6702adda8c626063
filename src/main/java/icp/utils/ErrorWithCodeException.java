/*
 * An exception that carries an integer code beside its message and implements ICodeMsg, so it
 * converts to and from CodeMsg. The code stays -1 unless a constructor sets it, and isOK always
 * reports failure. Message formatting happens either at construction, when an ICodeMsg and params
 * are given, or later. In the later case, format stores arguments on this same exception and
 * getMessage applies them on every read, which toPrettyString and getCodeMsg pick up.
 */
package icp.utils;

/**
 * 标准代码消息模式的异常类，异常消息可作为格式串，通过<code>format()</code>传入参数后由<code>getMessage()</code>格式化
 * <code>CodeMsg</code>
 */
public class ErrorWithCodeException extends Exception implements ICodeMsg {

    private static final long serialVersionUID = 1L;

    private int code = -1;

    @Override
    public int getCode() {
	return code;
    }

    @Override
    public String getMessage() {
	if (args == null) {
	    return super.getMessage();
	}
	return String.format(super.getMessage(), args);
    }

    public void setCode(int code) {
	this.code = code;
    }

    public ErrorWithCodeException() {
    }

    public ErrorWithCodeException(String msg, Throwable err) {
	super(msg, err);
    }

    public ErrorWithCodeException(String msg) {
	super(msg);
    }

    public ErrorWithCodeException(Throwable err) {
	super(err);
	// Wrapping another ICodeMsg throwable keeps its code. Throwable(Throwable) sets this message
	// to the cause's toString().
	if (err instanceof ICodeMsg) {
	    ICodeMsg codemsg = (ICodeMsg) err;
	    this.code = codemsg.getCode();
	}
    }

    public ErrorWithCodeException(int code) {
	this.code = code;
    }

    public ErrorWithCodeException(int code, String msg, Throwable err) {
	super(msg, err);
	this.code = code;
    }

    public ErrorWithCodeException(int code, String msg) {
	super(msg);
	this.code = code;
    }

    public ErrorWithCodeException(int code, Throwable err) {
	super(err);
	this.code = code;
    }

    public ErrorWithCodeException(ICodeMsg codemsg, Throwable err) {
	super(codemsg.getMessage(), err);
	this.code = codemsg.getCode();
    }

    public ErrorWithCodeException(ICodeMsg codemsg) {
	super(codemsg.getMessage());
	this.code = codemsg.getCode();
    }

    public ErrorWithCodeException(ICodeMsg codemsg, Throwable err, Object... params) {
	super(String.format(codemsg.getMessage(), params), err);
	this.code = codemsg.getCode();
    }

    public ErrorWithCodeException(ICodeMsg codemsg, Object... params) {
	super(String.format(codemsg.getMessage(), params) );
	this.code = codemsg.getCode();
    }

    private Object[] args = null;

    @Override
    public ICodeMsg format(Object... args) {
	// Unlike CodeMsg.format, this changes and returns the same instance, so the arguments stay
	// attached for every later getMessage call.
	this.args = args;
	return this;
    }

    public ICodeMsg getCodeMsg() {
	// The snapshot carries the message as formatted now, so later format calls on this exception
	// don't change it.
	return new CodeMsg(getCode(), getMessage());
    }

    @Override
    public String toPrettyString() {
	return String.format("%s [代码:%s]", getMessage(), getCode());
    }
    
    @Override
    public boolean isOK() {
	return false;
    }
}// ~ErrorWithCodeException
