/*
 * Sends text messages to users, departments or tags, either passed in or read from the config
 * under the same keys the request body uses. sendMessage makes one send attempt; if the errcode
 * marks the token as stale, it clears the cached token and sends once more with a new one, then
 * checks that reply.
 */
package icp.net.weixin;

import icp.utils.SysLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

@Deprecated
public class WeiXinEnterpriseSender extends WeiXinEnterprise {
	
	public WeiXinEnterpriseSender(Map config){
		super(config);
	}
	
	public WeiXinEnterpriseSender(){
		super();
	}
	
	public WeiXinEnterpriseSender(String corpId, String secretKey){
		super(corpId, secretKey);
	}
	
	/**
	 * The token goes in the query string and the message fields in the JSON body; null recipients
	 * are sent as "", and "safe" is set to "0".
	 */
	protected Map doSendMessage(String msg, String toUser, String toDept, String toTag) throws UnsupportedEncodingException, WeiXinException, IOException{
		String path = "/message/send";

		Map params = createMap(KEY_Access_Token, getAccessToken());
		
		Map body = createMap(   
				KEY_To_User, getStr(toUser), 
				KEY_To_Department, getStr(toDept),
				KEY_To_Tag, getStr(toTag),
				"msgtype", "text",
				KEY_AgentId, getAgentId(),
				"text", createMap("content", msg),
				"safe","0");
		
		Map resp = request(path, params , body);
		SysLogger.info(String.format("[Response] WeiXinEnterpriseSender.sendMessage(%s|%s|%s) response : %s", toUser, toDept, toTag, resp));
		return resp;
	}
	
	public Map sendMessage(String msg, String toUser, String toDept, String toTag) throws UnsupportedEncodingException, WeiXinException, IOException{
		Map resp = doSendMessage(msg, toUser, toDept, toTag);
		String code = getRespCode(resp);
		// Only one retry is made; if the second reply still has a non-"0" code, checkResp throws a
		// WeiXinException.
		if (!isAccessTokenInvalid(code)) {
			checkResp(resp);
			return resp;
		} 
		
		resetAccessToken();
		resp = doSendMessage(msg, toUser, toDept, toTag);
		checkResp(resp);
		return resp;
	}
	
	public Map sendMessage(String msg) throws UnsupportedEncodingException, WeiXinException, IOException{
		return sendMessage(msg,  getToUser(), getToDepartment(),  getToTag());
	}


	public String getToUser(){
		return getStr(getConfig().get(KEY_To_User));
		
	}

	public void setToUser(String toUser){
		getConfig().put(KEY_To_User, toUser);
	}

	public String getToDepartment(){
		return getStr(getConfig().get(KEY_To_Department));
	}

	public void setToDepartment(String toDepartment){
		getConfig().put(KEY_To_Department, toDepartment);
	}

	public String getToTag(){
		return getStr(getConfig().get(KEY_To_Tag));
	}

	public void setToTag(String toTag){
		getConfig().put(KEY_To_Tag, toTag);
	}
	
	/**
	 * Stores empty strings instead of removing the keys, so the getters then return "".
	 */
	public void clearTos(){
		setToDepartment("");
		setToUser("");
		setToTag("");
	}

}
