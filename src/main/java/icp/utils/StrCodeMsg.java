package icp.utils;

import java.io.Serializable;

/**
 * 提供扩展String型的返回码实现，这些错误可用作显示提示、Log信息等用途。
 *
 */
public class StrCodeMsg implements IStrCodeMsg, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * isOK() does not read this field. It parses the code as an integer instead.
	 */
	public static String OK_CODE = "0";
	private String code = "";
	private String message = "";

	/**
	 * 空的构造函数
	 * 
	 */
	public StrCodeMsg() {

	}

	/**
	 * 构造函数根据给定的code和message创建错误馈实例。
	 * 
	 * @param code
	 *            错误馈。 <b>0：</b>表示正确。 其 他：表示不同的错误，可根据商家需要自由定义。
	 * @param message
	 *            错误信息。
	 */
	public StrCodeMsg(int code, String message) {
		this.code = "" + code;
		this.message = message;
	}

	/**
	 * 构造函数根据给定的code和message创建错误馈实例。
	 * 
	 * @param code
	 *            错误馈。 <b>0：</b>表示正确。 其 他：表示不同的错误，可根据商家需要自由定义。
	 * @param message
	 *            错误信息。
	 */
	public StrCodeMsg(String code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * 构造函数根据给定的错误对象的code和message创建错误馈实例。
	 * 
	 * @param cmsg
	 *            提供错误馈和错误信息的对象。
	 */
	public StrCodeMsg(ICodeMsg cmsg) {
		this.code = "" + cmsg.getCode();
		this.message = cmsg.getMessage();
	}

	/**
	 * 构造函数根据给定的错误对象的code和message创建错误馈实例。
	 * 
	 * @param cmsg
	 *            提供错误馈和错误信息的对象。
	 */
	public StrCodeMsg(IStrCodeMsg cmsg) {
		this.code = cmsg.getCode();
		this.message = cmsg.getMessage();
	}

	/**
	 * 返回错误馈的值 <b>0：</b>表示正确。 其 他：表示不同的错误，可根据商家需要自由定义。
	 * 
	 * @return 错误馈。
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 设置错误馈的值 <b>0：</b>表示正确。 其 他：表示不同的错误，可根据商家需要自由定义。
	 * 
	 * @param code
	 *            错误馈。
	 */
	public void setCode(int code) {
		this.code = "" + code;
	}

	/**
	 * 设置错误馈的值 <b>0：</b>表示正确。 其 他：表示不同的错误，可根据商家需要自由定义。
	 * 
	 * @param code
	 *            错误馈。
	 */
	public void setCode(String code) {
		this.code = code;
	}

	private Object[] args = null;

	/**
	 * 返回错误信息。
	 * 
	 * @return 错误信息。
	 */
	public String getMessage() {
		// If format() has not been called, the raw message is returned. Otherwise it is treated as
		// a String.format template.
		if (args == null)
			return message;
		return String.format(message, args);
	}

	/**
	 * 设置错误信息。
	 * 
	 * @param message
	 *            错误信息。
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 将args对象代入错误的信息模版，返回新生成的错误信息。
	 * 
	 * @param args
	 *            动态参数对象。
	 * @return 错误信息对象。
	 */
	public IStrCodeMsg format(Object... args) {
		// The template itself is kept, so calling this again replaces the args rather than
		// formatting twice.
		this.args = args;
		return this;
	}

	public void codeMsg(ICodeMsg codemsg) {
		// Code and message are replaced, but any args from format() are kept and will be applied
		// to the new message.
		this.setCode(codemsg.getCode());
		this.setMessage(codemsg.getMessage());
	}

	public void codeMsg(IStrCodeMsg codemsg) {
		this.setCode(codemsg.getCode());
		this.setMessage(codemsg.getMessage());
	}

	@Override
	public String toPrettyString() {
		return String.format("%s [代码:%s]", this.getMessage(), this.getCode());
	}

	@Override
	public boolean isOK() {
		// The code is compared numerically, so "0", "00" and "-0" are OK. Null, non-numeric or
		// out-of-range codes are not OK.
		int cd=-1;
		try {
			cd=Integer.parseInt(this.getCode());
		} catch (Exception e) {
			cd=-1;
		}
		return cd==0;
	}

}
