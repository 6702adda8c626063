/*
 * Sends and receives ISO 8583 messages over one Iso8583Client per instance and leaves transMsg to
 * subclasses. On first use it reads connection and encoding settings from a properties file,
 * builds a message factory from the configured message definition name, configures the client,
 * lets the subclass adjust things in onInit, and then connects. client() repeats that setup
 * whenever the connection is down. Log output goes both to SysLogger and to every IMsgLogger added
 * with addLogger. The remaining helpers read JSON input and message fields and turn bad response
 * codes or non-OK results into MsgProcException.
 */
package co.evvibex.msg.proc;

import co.evvibex.msg.utils.MsgProcErrCodes;
import co.evvibex.msg.utils.MsgProcException;

import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.MessageFactory;

import icp.net.IStreamLogger;
import icp.net.Iso8583Client;
import icp.utils.ICodeMsg;
import icp.utils.PropUtils;
import icp.utils.SysLogger;
import icp.utils.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public abstract class BackendMsgProcessor implements IBackendMsgProcessor {


    //  日志
    private List<IMsgLogger> loggers = new ArrayList<>();

    public void addLogger(IMsgLogger logger) {
        loggers.add(logger);
    }

    public boolean removeLogger(IMsgLogger logger) {
        // Removes only the first matching entry and returns false when the logger was not
        // registered.
        return loggers.remove(logger);
    }

    public void removeLoggers() {
        loggers.clear();
    }

    private void outputLog(IMsgLogger.LEVEL level, String msg, Throwable err, Class logCls, String logMethodName) {
        for (IMsgLogger l : loggers) {
            l.logging(level, msg, err, logCls, logMethodName);
        }
    }

    public void debug(String msg, Class logCls, String logMethodName) {
        outputLog(IMsgLogger.LEVEL.DEBUG, msg, null, logCls, logMethodName);
    }

    public void info(String msg, Class logCls, String logMethodName) {
        outputLog(IMsgLogger.LEVEL.INFO, msg, null, logCls, logMethodName);
    }

    public void warn(String msg, Throwable err, Class logCls, String logMethodName) {
        outputLog(IMsgLogger.LEVEL.WARN, msg, err, logCls, logMethodName);
    }

    public void error(String msg, Throwable err, Class logCls, String logMethodName) {
        outputLog(IMsgLogger.LEVEL.ERROR, msg, err, logCls, logMethodName);
    }

    /**
     * Separate from IsoMsgGenerator's flag and off here, so logSecure in this class writes nothing
     * until the flag is set to true.
     */
    protected static boolean ENABLE_LOG_SECURE = false;

    /**
     * initProps passes this name to PropUtils.getProperties. A subclass must change it before the
     * first initProps to read another file.
     */
    protected String CONFIG_PROPERTIES_NAME = "demo-config.properties";

    // 8583相关配置属性

    protected String ISO8583_MSG_CONF_NAME = "demo-8583msg.xml";
    /**
     * initProps overwrites HOST, PORT, USE_BINARY, the binary header and length flags, LEN_BYTES,
     * DOUBLE_SIZE_MSGTYPE, NO_MSGTYPE_MAC and ISO8583_MSG_CONF_NAME using its own literal
     * fallbacks, not these field values. For example, with PORT absent from the file, PORT ends as
     * 9911 rather than 7000.
     */
    public String HOST = "127.0.0.1";
    public int PORT = 7000;
    /**
     * The timeouts, buffer size and TCP_NO_DELAY instead fall back to their current field values,
     * so values set before initProps survive a file that omits them.
     */
    public int CONNECT_TIMEOUT = 60000;
    public int READING_TIMEOUT = 120000;
    public int SEND_BUFFER_SIZE = 1024;
    public boolean TCP_NO_DELAY = true;
    protected boolean USE_BINARY = true;
    protected boolean USE_BINARY_ISO_HEADER = true;
    protected boolean USE_BINARY_LEN = true;
    protected String STREAM_LOGGER_CLASS = "";
    protected int LEN_BYTES = 2;
    protected boolean DOUBLE_SIZE_MSGTYPE = false;
    protected boolean NO_MSGTYPE_MAC = false;
    /**
     * Set only after every property has been parsed, so a bad number leaves it false and the next
     * call reads the file again.
     */
    private boolean porpInited = false;

    /**
     * Runs once per instance; synchronized, so a concurrent first caller waits and then sees the
     * flag. Integer.parseInt throws NumberFormatException on non-numeric text, while
     * Boolean.parseBoolean maps anything but "true" (in any case) to false.
     */
    protected synchronized void initProps() throws IOException {
        if (!porpInited) {
            Properties props = PropUtils.getProperties(CONFIG_PROPERTIES_NAME);

            ISO8583_MSG_CONF_NAME = PropUtils.getProperty(props, "ISO8583_MSG_CONF_NAME", "iso8583msg.xml");

            HOST = PropUtils.getProperty(props, "HOST", "127.0.0.1");
            PORT = Integer.parseInt(PropUtils.getProperty(props, "PORT", "9911"));
            USE_BINARY = Boolean.parseBoolean(PropUtils.getProperty(props, "USE_BINARY", "false"));
            USE_BINARY_ISO_HEADER = Boolean.parseBoolean(PropUtils.getProperty(props, "USE_BINARY_ISO_HEADER", "true"));
            USE_BINARY_LEN = Boolean.parseBoolean(PropUtils.getProperty(props, "USE_BINARY_LEN", "true"));
            LEN_BYTES = Integer.parseInt(PropUtils.getProperty(props, "LEN_BYTES", "2"));
            DOUBLE_SIZE_MSGTYPE = Boolean.parseBoolean(PropUtils.getProperty(props, "DOUBLE_SIZE_MSGTYPE", "false"));
            NO_MSGTYPE_MAC = Boolean.parseBoolean(PropUtils.getProperty(props, "NO_MSGTYPE_MAC", "false"));

            CONNECT_TIMEOUT = Integer.parseInt(PropUtils.getProperty(props, "CONNECT_TIMEOUT", "" + CONNECT_TIMEOUT));
            READING_TIMEOUT = Integer.parseInt(PropUtils.getProperty(props, "READING_TIMEOUT", "" + READING_TIMEOUT));
            SEND_BUFFER_SIZE = Integer.parseInt(PropUtils.getProperty(props, "SEND_BUFFER_SIZE", "" + SEND_BUFFER_SIZE));
            TCP_NO_DELAY = Boolean.parseBoolean(PropUtils.getProperty(props, "TCP_NO_DELAY", "" + TCP_NO_DELAY));
            STREAM_LOGGER_CLASS = PropUtils.getProperty(props, "STREAM_LOGGER_CLASS", "co.evvibex.msg.utils.SysStreamLogger");
            StringBuilder buf = new StringBuilder();
            Utils.appendln(buf, "[BackendMsgProcessor.initProps]");
            Utils.appendln(buf, String.format("\tp: HOST= %s", HOST));
            Utils.appendln(buf, String.format("\tp: PORT= %s", PORT));
            Utils.appendln(buf, String.format("\tp: USE_BINARY= %s", USE_BINARY));
            Utils.appendln(buf, String.format("\tp: USE_BINARY_ISO_HEADER= %s", USE_BINARY_ISO_HEADER));
            Utils.appendln(buf, String.format("\tp: USE_BINARY_LEN= %s", USE_BINARY_LEN));
            Utils.appendln(buf, String.format("\tp: LEN_BYTES= %s", LEN_BYTES));
            Utils.appendln(buf, String.format("\tp: CONNECT_TIMEOUT= %s", CONNECT_TIMEOUT));
            Utils.appendln(buf, String.format("\tp: READING_TIMEOUT= %s", READING_TIMEOUT));
            Utils.appendln(buf, String.format("\tp: SEND_BUFFER_SIZE= %s", SEND_BUFFER_SIZE));
            Utils.appendln(buf, String.format("\tp: TCP_NO_DELAY= %s", TCP_NO_DELAY));
            SysLogger.info(buf.toString());
            info(buf.toString(), getClass(), "initProps");
            porpInited = true;
        }
    }

    /**
     * 通道初始化后回调接口
     */
    protected abstract void onInit(MessageFactory<IsoMessage> mfact,
                                   Map<Integer, CustomField> responseCustomFields, final Iso8583Client client) throws Exception;

    /**
     * Replaced by each initClient that runs while disconnected, and set to null when client()
     * fails to initialize.
     */
    protected Iso8583Client client = null;
    protected IStreamLogger strmLogger;
    protected MessageFactory<IsoMessage> mfact;

    /**
     * Does nothing when already connected. The order matters: properties feed every setting below,
     * the factory and stream logger go into the client constructor, and onInit runs before connect
     * so the subclass can adjust the factory, client and response custom fields before the
     * connection opens.
     */
    protected void initClient() throws MsgProcException {
        try {
            if (isConnected()) return;
            initProps();
            strmLogger = createStreamLogger(STREAM_LOGGER_CLASS);
            mfact = Iso8583Client.createMessageFactory(ISO8583_MSG_CONF_NAME);
            mfact.setAssignDate(false);
            mfact.setUseBinaryMessages(USE_BINARY);
            mfact.setDoubleLenMsgType(DOUBLE_SIZE_MSGTYPE);
            client = new Iso8583Client(HOST, PORT, mfact, strmLogger);
            client.setLengthBytes(LEN_BYTES);
            client.setUseBinaryLength(USE_BINARY_LEN);
            client.setConnectionTimeout(CONNECT_TIMEOUT);
            client.setReadingTimeout(READING_TIMEOUT);
            client.setSendBufferSize(SEND_BUFFER_SIZE);
            client.setTcpNoDelay(TCP_NO_DELAY);
            // 配置
            onInit(mfact, client.getResponseCustomFields(), client);
            client.connect();
        } catch (MsgProcException err) {
            // A MsgProcException, for example one raised in onInit, is logged and rethrown
            // unchanged, so it keeps its code.
            logErr("Init UMS 8583 Client", "initClient() error: " + err.toPrettyString(), err);
            error("初始化8583客户端错误, " + err.toPrettyString(), err, getClass(), "initClient");
            throw err;
        } catch (UnknownHostException e) {
            logErr("Init UMS 8583 Client", "initClient() Connection error (UnknownHostException):" + e.getMessage(), e);
            error("初始化8583客户端时建立连线错误, UnknownHostException: " + e.getMessage(), e, getClass(), "initClient");
            throw new MsgProcException(MsgProcErrCodes.CONNECTION_ERROR,
                    "建立连线错误");
        } catch (IOException e) {
            logErr("Init UMS 8583 Client", "initClient() Connection error (IOException):" + e.getMessage(), e);
            error("初始化8583客户端时建立连线错误, IOException: " + e.getMessage(), e, getClass(), "initClient");
            throw new MsgProcException(MsgProcErrCodes.CONNECTION_ERROR,
                    "建立连线错误");
        } catch (Exception err) {
            logErr("Init UMS 8583 Client", "initClient() error: " + err.getMessage(), err);
            error("初始化8583客户端时错误, Exception: " + err.getMessage(), err, getClass(), "initClient");
            throw new MsgProcException(MsgProcErrCodes.SYS_ERROR2,
                    "初始化错误");
        }
    }

    /**
     * "NULL", "null" or an empty name means no stream logger. Otherwise the class is loaded by
     * name and built through its no-argument constructor. Any failure, including a class that is
     * not an IStreamLogger, is logged and yields null, so the client is built without a stream
     * logger rather than setup failing.
     */
    protected IStreamLogger createStreamLogger(String clsName) {
        if ("NULL".equals(clsName)) return null;
        if ("null".equals(clsName)) return null;
        if (Utils.isEmpty(clsName)) return null;
        IStreamLogger inst = null;
        try {
            Class<?> cls = this.getClass().forName(clsName);
            inst = (IStreamLogger) cls.newInstance();
        } catch (Exception e) {
            logErr(String.format("Create class %s error! %s", clsName, e.getMessage()), e);
            e.printStackTrace();
        }
        return inst;
    }

    /**
     * A client object that was never built, or one whose own check reports it disconnected, both
     * count as not connected.
     */
    protected boolean isConnected() {
        return (client != null && client.isConnected());
    }

    /**
     * Keeps the client reference, so the next client() call sees it as disconnected and builds a
     * fresh one.
     */
    protected void closeClient() {
        if (isConnected()) {
            client.close();
        }
    }

    /**
     * On a failed setup the exception is printed, the client is cleared and null is returned.
     * Callers must check for null because no MsgProcException reaches them.
     */
    protected Iso8583Client client() {
        if (!isConnected()) {
            try {
                initClient();
            } catch (Exception e) {
                e.printStackTrace();
                client = null;
            }
        }
        return client;
    }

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


    // 处理结果
    protected ResultData createResult(boolean defaultError) {
        if (defaultError) {
            return new ResultData(MsgProcErrCodes.SYS_ERROR2.format("尚未初始化."), "");
        } else {
            return new ResultData(MsgProcErrCodes.OK, "");
        }
    }

    protected ResultData createResult() {
        return createResult(false);
    }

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
     * A JSON null value comes back as the text "null" rather than defaultVal, because it is a
     * present value and goes through toString.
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
     * Returns the last len characters: getStrRight("12345678", 3) gives "678" and len 0 gives "".
     * A len larger than s.length() throws StringIndexOutOfBoundsException.
     */
    protected String getStrRight(String s, int len) {
        return s.substring(s.length() - len, s.length());
    }

    protected String getMsgStringVal(IsoMessage m, int field) {
        if (m == null) return null;
        if (!m.hasField(field)) return null;
        IsoValue v = m.getField(field);
        if (v != null) {
            return "" + v.toString();
        }
        return null;
    }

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
     * 检查返回码
     */
    protected void checkMsgResponse(String code) throws MsgProcException {
        // The code is embedded in the error, for example "-1" when getMsgResponseCode found no
        // field 39.
        if (!"00".equals(code)) {
            throw new MsgProcException(MsgProcErrCodes.BANK_RESPONSE_ERROR2.format(code));
        }
    }

    /**
     * 检查返回码
     */
    protected void checkMsgResponse(IsoMessage m) throws MsgProcException {
        checkMsgResponse(getMsgResponseCode(m));
    }

    /**
     * A MsgProcException is thrown as is, even when its isOK is true. Any other ICodeMsg is
     * wrapped and thrown only when it is not OK.
     */
    protected void check(ICodeMsg cm) throws MsgProcException {
        if (cm instanceof MsgProcException) {
            throw (MsgProcException) cm;
        } else {
            if (!cm.isOK()) {
                throw new MsgProcException(cm);
            }
        }
    }
}
