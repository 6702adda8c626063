/*
 * Builds one outgoing ISO 8583 request and checks its response. Subclasses supply the message
 * type, the field contents, the MAC keys and the response parsing. genMessage runs
 * configMessageFactory, creates a message of getMessageType from the resulting factory, and hands
 * it with the stored tid, data and clientData to doGenMessage. genMacField and verifyMac compute
 * the MAC the same way: they DES-encrypt the message's XOR hash, and both pass the negated
 * no_MsgType_Mac flag, so one instance signs and checks under the same setting. checkResponse
 * requires response code "00" before it looks at the MAC.
 */
package co.evvibex.msg;

import co.evvibex.msg.utils.MsgProcErrCodes;
import co.evvibex.msg.utils.MsgProcException;
import co.evvibex.pboc.crypto.CryptoUtils;

import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.MessageFactory;

import icp.utils.HexUtils;
import icp.utils.ICodeMsg;
import icp.utils.SysLogger;
import icp.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public abstract class IsoMsgGenerator {
    /**
     * Static, so one value is shared by every instance; logSecure writes only while it is true.
     * This flag is separate from the one of the same name in BackendMsgProcessor.
     */
    protected static boolean ENABLE_LOG_SECURE = true;

    /**
     * Leaves mfact, tid, data and clientData null. With the default configMessageFactory,
     * genMessage then needs setMfact first, because it calls newMessage on that factory.
     */
    public IsoMsgGenerator() {
    }

    public IsoMsgGenerator(MessageFactory<IsoMessage> mfact, String tid, String data, String clientData) {
        this();
        this.mfact = mfact;
        this.tid = tid;
        this.data = data;
        this.clientData = clientData;
    }

    private MessageFactory<IsoMessage> mfact;
    private String tid;
    private String data;
    private String clientData;

    public MessageFactory<IsoMessage> getMfact() {
        return mfact;
    }

    public void setMfact(MessageFactory<IsoMessage> mfact) {
        this.mfact = mfact;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getClientData() {
        return clientData;
    }

    public void setClientData(String clientData) {
        this.clientData = clientData;
    }

    //  日志函数
    protected static void log(String title, String msg) {
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title + "\n");
        }
        sb.append(msg);
        SysLogger.debug(sb.toString());
    }

    protected static void log(String msg) {
        SysLogger.debug(msg);
    }

    protected static void logErr(String title, String msg, Exception err) {
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title + "\n");
        }
        sb.append(msg);
        SysLogger.error(sb.toString(), err);
    }

    protected static void logErr(String msg, Exception err) {
        SysLogger.error(msg, err);
    }

    protected static void logErr(ICodeMsg cm, Exception err) {
        SysLogger.error(cm.toPrettyString(), err);
    }

    protected static void logSecure(String msg) {
        if (!ENABLE_LOG_SECURE) return;
        SysLogger.debug(msg);
    }

    /**
     * An empty data string gives an empty object instead of a parse error. Non-empty text that is
     * not valid JSON still throws from the JSONObject constructor.
     */
    protected JSONObject genJsonObject(String data) {
        if (Utils.isEmpty(data)) {
            return new JSONObject();
        } else {
            return new JSONObject(data);
        }
    }

    protected String getJsonStringVal(JSONObject jo, String key) {
        return getJsonStringVal(jo, key, "");
    }

    /**
     * org.json's get throws for a missing key, so the catch is what turns a missing key into
     * defaultVal. A present value goes through toString, so a number 12 comes back as "12".
     */
    protected String getJsonStringVal(JSONObject jo, String key, String defaultVal) {
        try {
            Object data = jo.get(key);
            if (data == null) return defaultVal;
            return data.toString();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns null when the message is null, lacks the field, or holds no value, and callers
     * cannot tell these cases apart.
     */
    protected String getMsgStringVal(IsoMessage m, int field) {
        if (m == null) return null;
        if (!m.hasField(field)) return null;
        IsoValue v = m.getField(field);
        if (v != null) {
            return "" + v.toString();
        }
        return null;
    }

    /**
     * Falls back to "-1" when field 39 is absent or empty, or when reading it throws. "-1" never
     * equals "00", so checkMsgResponse rejects such a message.
     */
    protected String getMsgResponseCode(IsoMessage m) {
        String err = "-1";
        try {
            String rCode = getMsgStringVal(m, 39);
            if (!Utils.isEmpty(rCode)) {
                return rCode;
            }
            return err;
        } catch (Exception e) {
            return err;
        }
    }

    /**
     * The factory returned by the hook replaces the stored mfact, so later calls start from the
     * configured factory.
     */
    public IsoMessage genMessage() throws Exception {
        mfact = configMessageFactory(mfact);
        IsoMessage m = mfact.newMessage(getMessageType());
        return doGenMessage(m, getTid(), getData(), getClientData());
    }

    protected MessageFactory<IsoMessage> configMessageFactory(MessageFactory<IsoMessage> mfact) throws Exception {
        return mfact;
    }

    /**
     * 创建消息
     */
    protected abstract IsoMessage doGenMessage(IsoMessage m, String tid, String data, String clientData) throws Exception;

    /**
     * 消息号
     */
    public abstract int getMessageType();

    /**
     * 解析响应消息
     *
     * @return 存放返回数据的json串
     */
    public abstract JSONObject parseResponse(IsoMessage mResp, String tid) throws Exception;

    /**
     * @return 用于生成MAC的密钥
     */
    protected abstract byte[] getGenMacKey(IsoMessage m, String tid) throws Exception;

    protected abstract byte[] getVerifyMacKey(IsoMessage mResp, String tid) throws Exception;

    /**
     * 生成MAC, 并设置到字段64
     */
    protected void genMacField(IsoMessage m, String tid) throws Exception {
        byte[] macKey = getGenMacKey(m, tid);
        // The XOR hash is DES-encrypted with the subclass key, and the encrypted bytes are the MAC
        // written to field 64 as an 8-byte BINARY value.
        byte[] macDataHash = m.genXorHashForMac(null, 0, true, !no_MsgType_Mac);
        byte[] mac = CryptoUtils.desEncrypt(macDataHash, macKey);
        log(null, String.format("[genMac] dataHash: %s",
                HexUtils.byteArrayToHex(macDataHash, false)));
        log(null, String.format("[genMac] mac:      %s",
                HexUtils.byteArrayToHex(mac, false)));
        m.setValue(64, mac, IsoType.BINARY, 8);
    }

    /**
     * 验证响应消息的MAC码
     */
    protected boolean verifyMac(IsoMessage m, String tid) throws Exception {
        byte[] macKey = getVerifyMacKey(m, tid);
        byte[] macDataHash = m.genXorHashForMac(null, 0, true, !no_MsgType_Mac);
        byte[] mac = CryptoUtils.desEncrypt(macDataHash, macKey);
        // Both sides are compared as upper-case hex text. A missing field 64 yields "NULL" through
        // the string concatenation, and that never matches a hex MAC.
        String macChk = HexUtils.byteArrayToHex(mac, false).toUpperCase();
        String macResp = ("" + getMsgStringVal(m, 64)).toUpperCase();
        log(null, String.format("[verifyMac] mac_chk : %s", macChk));
        log(null, String.format("[verifyMac] mac_resp: %s", macResp));
        // MessageDigest.isEqual compares the whole arrays rather than stopping at the first
        // differing byte.
        boolean result = MessageDigest.isEqual(macChk.getBytes(StandardCharsets.UTF_8),
                macResp.getBytes(StandardCharsets.UTF_8));
        log(null, String.format("[verifyMac] passed ?  %s", result));
        return result;
    }

    /**
     * 检查消息, 包括响应码和MAC, 检查失败抛出异常
     */
    public void checkResponse(IsoMessage m, String tid) throws MsgProcException {
        // The response code is checked first, so a non-"00" response fails with
        // BANK_RESPONSE_ERROR2 and its MAC is never verified.
        checkMsgResponse(m);
        try {
            if (verifyMac(m, tid)) {
                return;
            } else {
                throw new MsgProcException(MsgProcErrCodes.BANK_MAC_VERIFY_FAILED);
            }
        } catch (Exception e) {
            throw new MsgProcException(MsgProcErrCodes.BANK_MAC_VERIFY_FAILED);
        }
    }

    /**
     * 检查响应码
     */
    protected void checkMsgResponse(String code) throws MsgProcException {
        // Only exactly "00" passes. The received code is formatted into the error, for example
        // "51", or "-1" when field 39 was missing.
        if (!"00".equals(code)) {
            throw new MsgProcException(MsgProcErrCodes.BANK_RESPONSE_ERROR2.format(code));
        }
    }

    /**
     * 检查响应码
     */
    protected void checkMsgResponse(IsoMessage m) throws MsgProcException {
        checkMsgResponse(getMsgResponseCode(m));
    }

    public boolean isNo_MsgType_Mac() {
        return no_MsgType_Mac;
    }

    /**
     * Both genMacField and verifyMac read this flag, so changing it between signing a request and
     * checking its response changes what each one hashes.
     */
    public void setNo_MsgType_Mac(boolean no_MsgType_Mac) {
        this.no_MsgType_Mac = no_MsgType_Mac;
    }

    private boolean no_MsgType_Mac = false;
}
