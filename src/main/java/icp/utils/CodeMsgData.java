package icp.utils;

import java.io.Serializable;

/**
 * 带有数据的标准代码消息, 可以改用的标准包装异常类
 * <code>ErrorWithCodeException</code>
 */
public class CodeMsgData extends CodeMsg implements ICodeMsg, Serializable {
	private static final long serialVersionUID = 1L;

	private String data;
	
	/**
	 * 创建CodeMsg实例
	 */
	public CodeMsgData() {
		super();
	}
	
	/**
	 * 传送结构化内容的codemsg数据
	 * @param code
	 * @param message
	 * @param data
	 */
	public CodeMsgData(int code, String message, String data) {
		this();
		this.setCode(code);
		this.setMessage(message);
		this.setData(data);
	}
	
	/**
	 * 创建CodeMsg实例
	 * 
	 * @param code
	 * @param message
	 */
	public CodeMsgData(int code, String message) {
		this();
		this.setCode(code);
		this.setMessage(message);
	}
	
	/**
	 * 创建CodeMsg实例
	 * 
	 * @param cmsg 拷贝消息(代码)
	 * @param data
	 */
	public CodeMsgData(ICodeMsg cmsg, String data) {
		this();
		this.setCode(cmsg.getCode());
		this.setMessage(cmsg.getMessage());
		this.setData(data);
	}
	
	/** 获取消息(代码)数据 */
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
}
