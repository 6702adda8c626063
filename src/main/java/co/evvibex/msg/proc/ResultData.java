/*
 * Holds the outcome of a processing call: the code and message from CodeMsg, the response data as
 * text and an optional MAC. Constructors either take code and message directly or copy them from
 * an ICodeMsg such as the MsgProcErrCodes constants.
 */
package co.evvibex.msg.proc;

import icp.utils.CodeMsg;
import icp.utils.ICodeMsg;

import java.io.Serializable;

public class ResultData extends CodeMsg implements ICodeMsg, Serializable{

	private static final long serialVersionUID = 1L;
	private String data;
	private String mac;
	
	public ResultData(){
		
	}
	public ResultData(int code, String message, String data, String mac){
		this();
		setCode(code);
		setMessage(message);
		setData(data);
		setMac(mac);
	}

	/**
	 * Code and message are read from codemsg once, when the object is built, so later changes to
	 * codemsg do not show up in this result.
	 */
	public ResultData(ICodeMsg codemsg, String data, String mac){
		this();
		setCode(codemsg.getCode());
		setMessage(codemsg.getMessage());
		setData(data);
		setMac(mac);
	}

	public ResultData(int code, String message, String data){
		this();
		setCode(code);
		setMessage(message);
		setData(data);
	}
	
	public ResultData(ICodeMsg codemsg, String data){
		this();
		setCode(codemsg.getCode());
		setMessage(codemsg.getMessage());
		setData(data);
	}

	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
}
