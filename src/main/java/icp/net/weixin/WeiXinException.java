/*
 * Exception for the messaging client that carries a string code and a message; each constructor
 * passes its arguments unchanged to StrCodeException.
 */
package icp.net.weixin;

import icp.utils.ICodeMsg;
import icp.utils.IStrCodeMsg;
import icp.utils.StrCodeException;

@Deprecated
public class WeiXinException extends StrCodeException {
	private static final long serialVersionUID = 9053482495573170119L;
	
	public WeiXinException() {
		super();
	}

	public WeiXinException(String msg, Throwable err) {
		super(msg, err);
	}

	public WeiXinException(String msg) {
		super(msg);
	}

	public WeiXinException(Throwable err) {
		super(err);
	}

	public WeiXinException(String code, String msg, Throwable err) {
		super(code, msg, err);
	}

	/**
	 * checkResp builds this from the response's errcode and errmsg.
	 */
	public WeiXinException(String code, String msg) {
		super(code, msg);
	}

	public WeiXinException(ICodeMsg codemsg, Throwable err) {
		super(codemsg, err);
	}

	public WeiXinException(IStrCodeMsg codemsg, Throwable err) {
		super(codemsg, err);
	}

	public WeiXinException(ICodeMsg codemsg) {
		super(codemsg);
	}

	public WeiXinException(IStrCodeMsg codemsg) {
		super(codemsg);
	}

	public WeiXinException(ICodeMsg codemsg, Throwable err, Object... params) {
		super(codemsg, err, params);
	}

	public WeiXinException(IStrCodeMsg codemsg, Throwable err, Object... params) {
		super(codemsg, err, params);
	}

	public WeiXinException(ICodeMsg codemsg, Object... params) {
		super(codemsg, params);
	}

	public WeiXinException(IStrCodeMsg codemsg, Object... params) {
		super(codemsg, params);
	}
}
