/*
 * Sends one ISO 8583 request whose generator class is looked up in a properties file by message
 * type and subtype, then parses the reply into JSON. The public transMsg builds the key, reads the
 * class name and passes it to the protected overload. The overload creates the generator by
 * reflection, fills it with the inherited message factory, tid, data and client data, and sends
 * the request through the inherited client. That client is opened before the request is built and
 * closed in finally whatever happens. Failures are rethrown from the overload, and the public
 * method turns them into a code and message on a ResultData.
 */
package co.evvibex.msg.proc;

import co.evvibex.msg.IsoMsgGenerator;
import co.evvibex.msg.utils.MsgProcErrCodes;
import co.evvibex.msg.utils.MsgProcException;

import com.icpay.payment.service.channel.ChannelException;
import com.torlabex.iso8583.CustomField;
import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.MessageFactory;

import icp.net.Iso8583Client;
import icp.utils.PropUtils;
import icp.utils.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class MsgProcessorByPropConf extends BackendMsgProcessor {

	public MsgProcessorByPropConf() {
		super();
	}

	/**
	 * A null or empty name leaves the inherited default config name in place.
	 */
	public MsgProcessorByPropConf(String conf_name) {
		super();
		if (conf_name != null && conf_name.length() > 0) {
			CONFIG_PROPERTIES_NAME = conf_name;
		}
	}

	public String getConfigName() {
		return CONFIG_PROPERTIES_NAME;
	}

	public void setConfigName(String value) {
		CONFIG_PROPERTIES_NAME = value;
	}

	@Override
	public ResultData transMsg(final String msgType, final String msgSubType,
			String tid, String data, String clientData) {
		ResultData result = createResult();
		try {
			Properties props = PropUtils.getProperties(CONFIG_PROPERTIES_NAME);
			// For msgType "0200" and subtype "01" the key is "CLS_0200_01"; with an empty subtype
			// it is just "CLS_0200".
			String key = "CLS_"+msgType;
			if (!Utils.isEmpty(msgSubType)) {
				key = key +"_"+msgSubType;
			}
			// A missing key gives null, which Class.forName rejects with a NullPointerException,
			// so the call ends in the generic Exception branch as SYS_ERROR2.
			String msgGenClassName = PropUtils.getProperty(props, key
					,null);
			return transMsg(msgGenClassName, msgType,msgSubType,tid, data, clientData);
		} catch (MsgProcException err) {
			result.codeMsg(err);
			logErr(result, err);
			this.error("Error, "+ result.toPrettyString(), err, getClass(),"transMsg");
		} catch (UnknownHostException e) {
			result.codeMsg(MsgProcErrCodes.CONNECTION_ERROR
					.format(e.getMessage()));
			logErr(result, e);
			this.error("Error, "+ result.toPrettyString(), e, getClass(),"transMsg");
		} catch (IOException e) {
			result.codeMsg(MsgProcErrCodes.CONNECTION_ERROR
					.format(e.getMessage()));
			logErr(result, e);
			this.error("Error, "+ result.toPrettyString(), e, getClass(),"transMsg");
		} catch (ChannelException e) {
			// The channel's own error code is put into the '%s' of BANK_RESPONSE_ERROR2 (5214).
			result.codeMsg(MsgProcErrCodes.BANK_RESPONSE_ERROR2
					.format(e.getCode()));
			logErr(result, e);
			this.error("Error, "+ result.toPrettyString(), e, getClass(),"transMsg");
		} catch (Exception e) {
			result.codeMsg(MsgProcErrCodes.SYS_ERROR2.format(e.getMessage()));
			logErr(result, e);
			this.error("Error, "+ result.toPrettyString(), e, getClass(),"transMsg");
		}
		return result;
	}

	/**
	 * Unlike the public method, this overload does not map errors to codes; it logs them into its
	 * own result and rethrows them to the caller.
	 */
	protected ResultData transMsg(final String msgGenClassName,
			final String msgType, final String msgSubType, String tid,
			String data, String clientData) throws Exception {
		ResultData result = createResult();
		try {
			log(String.format("** 产生报文: %s", msgGenClassName)); //$NON-NLS-1$
			initClient();
			IsoMsgGenerator gen = createMsgGeneratorByName(msgGenClassName);
			gen.setMfact(mfact);
			gen.setTid(tid);
			gen.setData(data);
			gen.setClientData(clientData);
			gen.setNo_MsgType_Mac(NO_MSGTYPE_MAC);
			IsoMessage request = gen.genMessage();
			log("** Request Message: ", request.prettyPrint()); //$NON-NLS-1$
			this.info(
					Utils.appendln(
							Utils.appendln(new StringBuilder(),
									"**Request Message:"), request.prettyPrint())
							.toString(), getClass(), "transMsg");

			IsoMessage response = client.request(request);
			log("** Response Message: ", response.prettyPrint()); //$NON-NLS-1$
			this.info(
					Utils.appendln(
							Utils.appendln(new StringBuilder(),
									"**Response Message:"), response.prettyPrint())
							.toString(), getClass(), "transMsg");
			// The tid is passed again here so the generator can parse the reply against the
			// request it built; only after a successful parse is the result marked OK.
			JSONObject json = gen.parseResponse(response, tid);
			result.codeMsg(MsgProcErrCodes.OK);
			result.setData(json.toString());
		} catch (Exception err) {
			logErr(result, err);
			// The caller logs the error a second time, this time into the result it returns.
			throw err;
		} finally {
			closeClient();
		}
		return result;
	}

	protected IsoMsgGenerator createMsgGeneratorByName(String msgGenClassName)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		Class<?> cls = Class.forName(msgGenClassName);
		// The named class needs a public no-argument constructor, and it must implement
		// IsoMsgGenerator or the cast throws ClassCastException.
		return (IsoMsgGenerator) cls.newInstance();
	}

	/**
	 * No extra factory set-up or custom response fields are registered here; each generator gets
	 * the factory through setMfact.
	 */
	@Override
	protected void onInit(MessageFactory<IsoMessage> mfact,
			Map<Integer, CustomField> responseCustomFields, Iso8583Client client)
			throws Exception {
		// do nothing
	}
	
}
