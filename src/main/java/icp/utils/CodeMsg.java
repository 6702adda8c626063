/*
 * Holds a mutable pair of an integer code and a message behind ICodeMsg. Success means the code
 * equals the shared OK_CODE. format derives a new instance rather than changing this one.
 */
package icp.utils;

import java.io.Serializable;

/**
 * 标准代码消息模式, 可以改用的标准包装异常类 <code>ErrorWithCodeException</code>
 */
public class CodeMsg implements ICodeMsg, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This field is shared and not final, so isOK compares against its value at call time. Since
	 * code defaults to 0, a no-argument CodeMsg counts as OK.
	 */
	public static int OK_CODE = 0;
	
	private int code = 0;
	private String message = "";
	
	/**
	 * 创建CodeMsg实例
	 */
	public CodeMsg() {
	}
	
	/**
	 * 创建CodeMsg实例
	 * 
	 * @param code
	 * @param message
	 */
	public CodeMsg(int code, String message) {
		this.code = code;
		this.message=message;
	}
	
	/**
	 * 创建CodeMsg实例
	 * 
	 * @param cmsg 拷贝消息(代码)
	 */
	public CodeMsg(ICodeMsg cmsg) {
		this.code = cmsg.getCode();
		this.message=cmsg.getMessage();
	}
	//-----------------------------------------------------------
	
	/** 获取消息码 @see ICodeMsg.getCode */
	@Override
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	/** 获取消息 @see ICodeMsg.getMessage */
	@Override
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public ICodeMsg format(Object ...args) {
		if (args != null) {
			// Builds a new CodeMsg and leaves this one unchanged. A call with no arguments still
			// passes an empty array, so only an explicit null returns this.
			return new CodeMsg( getCode(), String.format(getMessage(), args) );
		}
		 
		return this;
	}

	/**
	 * 从另一个消息拷贝代码和消息
	 * 
	 * @param codemsg 拷贝消息(代码)
	 */
	public void codeMsg(ICodeMsg codemsg) {
		this.setCode( codemsg.getCode() );
		this.setMessage(codemsg.getMessage());
	}
	
	/**
	 * 获取美化后的CodeMsg消息代码
	 */
	@Override
	public String toPrettyString(){
		return String.format( "%s [代码:%s]", this.getMessage(), this.getCode() );
	}

	/**
	 * 判断是否成功
	 * @return
	 */
	@Override
	public boolean isOK() {
		return code==OK_CODE;
	}
}
