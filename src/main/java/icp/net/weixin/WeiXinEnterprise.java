/*
 * Calls an enterprise messaging HTTP API using a per-instance config map that holds the corp id,
 * secret, agent id and recipients. Access tokens are cached in static maps keyed by corp id, so
 * all instances share them. getAccessToken reuses a cached token unless it is missing or older
 * than ACCESS_TOKEN_TIMEOUT seconds; otherwise it fetches a new one through requestAccessToken and
 * stores it with a timestamp. request sends a JSON POST when given a body, or otherwise a GET,
 * requires HTTP status "200" and parses the JSON reply into a map. checkResp turns a non-"0"
 * errcode into a WeiXinException.
 */
package icp.net.weixin;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.icpay.payment.common.utils.HttpClient;

import icp.utils.Converter;
import icp.utils.IStrCodeMsg;
import icp.utils.JsonUtils;
import icp.utils.StrCodeMsg;
import icp.utils.SysLogger;
import icp.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class WeiXinEnterprise{
	
	/**
	 * ERR_PARAM2 has a %s slot filled with the parameter name through format; it shares code 1102
	 * with ERR_PARAM.
	 */
	public static IStrCodeMsg ERR_SYS = new StrCodeMsg("1101", "系统错误");
	public static IStrCodeMsg ERR_PARAM = new StrCodeMsg("1102", "参数错误");
	public static IStrCodeMsg ERR_PARAM2 = new StrCodeMsg("1102", "参数错误，参数%s的值错误");
	public static IStrCodeMsg ERR_CONNECT = new StrCodeMsg("1111", "网路连线错误");
	public static IStrCodeMsg ERR_RESP_TIMEOUT = new StrCodeMsg("1112", "网络响应超时");
	public static IStrCodeMsg ERR_ACCESS_PERMIT = new StrCodeMsg("1121", "存取权限错误");
	
	/**
	 * Can be set to null through setConfig; getConfig then creates an empty map in its place.
	 */
	private Map config;
	
	public static final String KEY_CorpId = "corpid";
	public static final String KEY_SecretKey = "corpsecret";
	public static final String KEY_Access_Token = "access_token";
	
	public static final String KEY_AgentId = "agentid";
	public static final String KEY_To_User = "touser";
	public static final String KEY_To_Department = "toparty";
	public static final String KEY_To_Tag = "totag";
	
	public static final String KEY_RESP_CODE = "errcode";
	public static final String KEY_RESP_MSG = "errmsg";
	
	public static final String CODE_OK = "0";

	public WeiXinEnterprise(Map config){
		this.config = config;
	}
	
	public WeiXinEnterprise(){
		this(new HashMap());
	}
	
	public WeiXinEnterprise(String corpId, String secretKey){
		this();
		setCorpId(corpId);
		setSecretKey(secretKey);
	}
	
	public Map getConfig(){
		if (config == null){
			config = new HashMap();
		}
		return config;
	}

	public void setConfig(Map config){
		this.config = config;
	}
	
	/**
	 * Replaces the whole config, so values set earlier, such as the corp id, are lost unless the
	 * JSON contains them.
	 */
	public void setConfig(String configJson) throws JsonParseException, JsonMappingException, IOException {
		config = JsonUtils.deserialize(configJson, HashMap.class);
	}

	/**
	 * If the key is missing, string concatenation returns the text "null", not the "" that getStr
	 * would give.
	 */
	public String getCorpId(){
		return ""+getConfig().get(KEY_CorpId);
	}

	public void setCorpId(String corpId){
		getConfig().put(KEY_CorpId, corpId);
	}

	public String getSecretKey(){
		return ""+getConfig().get(KEY_SecretKey);
	}

	public void setSecretKey(String secretKey){
		getConfig().put(KEY_SecretKey, secretKey);
	}

	public String getAgentId(){
		return ""+getConfig().get(KEY_AgentId);
	}

	public void setAgentId(String agentId){
		getConfig().put(KEY_AgentId, agentId);
	}
	
	protected static String getStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}
	
	/**
	 * Static, so all instances share tokens keyed by corp id. Written together with
	 * accessTokensTime under that corp's lock; synchronized maps, as other corps use them at once.
	 */
	private static Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Holds the time in epoch milliseconds at which each corp's token was last stored;
	 * isAccessTokenTimeout compares against it.
	 */
	private static Map<String, Long> accessTokensTime = Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * A plain map guarded by locking on itself inside getLock; it returns the same lock object for
	 * the same corp id, so token reads and writes for one corp are serialized.
	 */
	private static final Map<String, Object> corpLocks = new HashMap<String, Object>();

	protected static Object getLock(String corpId) {
		synchronized (corpLocks) {
			Object lock = corpLocks.get(corpId);
			if (lock == null) {
				lock = new Object();
				corpLocks.put(corpId, lock);
			}
			return lock;
		}
	}

	protected static String getAccessTokenValue(String corpId) throws WeiXinException {
		if (Utils.isEmpty(corpId)) {
			throw new WeiXinException(ERR_PARAM2.format("corpId"));
		}
		synchronized (getLock(corpId)) {
			return accessTokens.get(corpId);
		}
	}

	/**
	 * In seconds: 6600 s is 110 minutes. It is multiplied by 1000 as an int, so values above
	 * 2147483 overflow.
	 */
	public static int ACCESS_TOKEN_TIMEOUT = 6600;

	protected static boolean isAccessTokenTimeout(String corpId) throws WeiXinException {
		if (Utils.isEmpty(corpId)) {
			throw new WeiXinException(ERR_PARAM2.format("corpId"));
		}
		Long tmNow = new Date().getTime();
		synchronized (getLock(corpId)) {
			Long tm = accessTokensTime.get(corpId);
			// With no stored time the token is not treated as timed out; a missing token is caught
			// by the null check in getAccessToken instead. Example: stored at T and checked at
			// T+6600001 ms gives true.
			return tm != null && (tmNow - tm) > (ACCESS_TOKEN_TIMEOUT * 1000);
		}
	}

	protected static void setAccessTokenValue(String corpId, String accessToken) throws WeiXinException {
		if (Utils.isEmpty(corpId)) {
			throw new WeiXinException(ERR_PARAM2.format("corpId"));
		}
		synchronized (getLock(corpId)) {
			// Also holds the synchronized map's own mutex, so the token and its time are written
			// together.
			synchronized (accessTokens) {
				accessTokens.put(corpId, accessToken);
				accessTokensTime.put(corpId, new Date().getTime());
			}
		}

	}

	/**
	 * The caller holds the corp's lock, and it is re-entered inside the overload, so the fetch and
	 * store at its end also run under this lock.
	 */
	protected String getAccessToken() throws UnsupportedEncodingException, IOException, WeiXinException {
		String corpId = getCorpId();
		String secretKey = getSecretKey();
		synchronized (getLock(corpId)) {
			return getAccessToken(corpId, secretKey);
		}
	}

	protected String getAccessToken(String corpId, String secretKey)
			throws UnsupportedEncodingException, IOException, WeiXinException {
		// When called directly rather than through getAccessToken(), the remote fetch below runs
		// after this lock block has been released.
		synchronized (getLock(corpId)) {
			String accessToken = getAccessTokenValue(corpId);
			boolean isTimeout = isAccessTokenTimeout(corpId);
			boolean reset = (accessToken == null || isTimeout);

			if (!reset) {
				return accessToken;
			}
		}

		String accessToken = requestAccessToken(corpId, secretKey);
		setAccessTokenValue(corpId, accessToken);
		return accessToken;
	}

	/**
	 * A GET to /gettoken with corpid and corpsecret as query parameters. A reply with no errcode
	 * is accepted, and a missing token comes back as "".
	 */
	protected static String requestAccessToken(String coprId, String secretKey)
			throws UnsupportedEncodingException, IOException, WeiXinException {
		String path = "/gettoken";
		Map resp = request(path, Converter.createMap(KEY_CorpId, coprId, KEY_SecretKey, secretKey), null);
		checkResp(resp, true);
		return getStr(resp.get(KEY_Access_Token));
	}

	/**
	 * Treats 40001, or any code starting with "42", as a stale token; for example "42001" gives
	 * true and "" gives false.
	 */
	protected boolean isAccessTokenInvalid(String code) {
		code = getStr(code);
		boolean r = Utils.isInSet(code, "40001", "40001");
		if (r){
			return r;
		}
		return code.startsWith("42");
	}

	protected static boolean isOKCode(String code) {
		return CODE_OK.equals(code);
	}

	protected boolean isOKCode(Map resp) {
		return isOKCode(getRespCode(resp));
	}

	/**
	 * With allowNullCode set, an absent or empty errcode passes; otherwise the code must equal
	 * "0". The exception is logged in pretty form before it is rethrown.
	 */
	protected static void checkResp(Map resp, boolean allowNullCode) throws WeiXinException {
		String code = getRespCode(resp);
		if (allowNullCode && Utils.isEmpty(code)) {
			return;
		}
		if (isOKCode(code)) {
			return;
		}
		try {
			throw new WeiXinException(code, getStr(resp.get(KEY_RESP_MSG)));
		} catch (WeiXinException e) {
			SysLogger.error(String.format("[Response][Error] %s", e.toPrettyString()), e);
			throw e;
		}
	}

	protected void checkResp(Map resp) throws WeiXinException {
		checkResp(resp, false);
	}

	/**
	 * resp must not be null; request returns an empty map for an empty body, which makes the code
	 * "".
	 */
	protected static String getRespCode(Map resp) {
		return getStr(resp.get(KEY_RESP_CODE));
	}

	/**
	 * Stores a null token, so the next getAccessToken sees null and fetches a new one.
	 */
	protected void resetAccessToken() throws WeiXinException {
		setAccessTokenValue(getCorpId(), null);
	}
	
	/**
	 * Takes alternating keys and values, with keys turned into strings; createMap("a",1,"b",2)
	 * gives {a=1,b=2}. An odd count throws at the last index.
	 */
	protected Map createMap(Object ... context) {
		HashMap map = new HashMap();
		for (int i = 0; i < context.length; i += 2) {
			map.put(""+context[i], context[i+1]);
		}
		return map;
	}

	/**
	 * The params always go into the URL. A non-200 status becomes an IOException, which is logged
	 * and rethrown, and an empty reply body yields an empty map.
	 */
	protected static Map request(String path, Map params, Map body) throws UnsupportedEncodingException, IOException {
		HttpClient client = getClient(path + "?" + getQueryStr(params));
		try {
			client.open();
			String jbody = "";
			if (body != null) {
				jbody = JsonUtils.serialize(body);
				client.httpPost(jbody, getHeads());
			} else {
				client.httpGet(getQueryStr(params));
			}

			String sresp = client.getResBody();
			if (!"200".equals(client.getResCode())) {
				String errmsg = "Http response error with status code : " + client.getResCode();
				throw new IOException(errmsg);
			}
			Map resp = new HashMap();
			if (!Utils.isEmpty(sresp)) {
				resp = JsonUtils.deserialize(sresp, HashMap.class);
			}
			return resp;
		} catch (UnsupportedEncodingException e) {
			SysLogger.error("[Response][Error] " + e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			SysLogger.error("[Response][Error] " + e.getMessage(), e);
			throw e;
		}

	}
	
	/**
	 * Values are UTF-8 encoded while keys are appended as they are; a null value is concatenated
	 * into the text "null" before encoding.
	 */
	protected static String getQueryStr(Map params) {
		if (params == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Object k : params.keySet()) {
			String val = "" + params.get(k);
			String sval = "";
			if (val != null) {
				try {
					sval = URLEncoder.encode(val, "utf-8");
				} catch (UnsupportedEncodingException e) {
					sval = val;
				}
			}
			sb.append(k);
			sb.append("=");
			sb.append(sval);
			sb.append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * The path, including its query string, is appended to a fixed API base address.
	 */
	protected static HttpClient getClient(String path) {
		HttpClient client = new HttpClient("https://qyapi.weixin.qq.com/cgi-bin" + path);
		client.setCharset("utf-8");
		client.setLogEnabled(false);
		return client;
	}

	/**
	 * Built on the first getHeads call and then reused for every POST.
	 */
	private static Map<String, String> headData = null;

	protected static Map<String, String> getHeads() {
		if (headData == null) {
			headData = new HashMap<String, String>();
			headData.put("Content-Type: ", "application/json; charset=" + "utf-8");
		}
		return headData;
	}
	
}
