/*
 * Builds a 0200 request from JSON and turns the response back into JSON. Field 2 comes from pan,
 * field 4 from amount and field 11 from trace. Processing code 000000 goes in field 3 and the
 * terminal id in field 41, and then genMacField adds the MAC. Signing and checking use one key,
 * read as a hex string from the properties file.
 */
package demo;

import co.evvibex.msg.IsoMsgGenerator;

import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoType;

import icp.utils.Converter;
import icp.utils.PropUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 示例: 消费请求 (0200), 字段取自data的json, MAC密钥取自demo-config.properties的MAC_KEY
 */
public class DemoPayGenerator extends IsoMsgGenerator {

    @Override
    public int getMessageType() {
        // The value 0x200 matches the message type "0200", because ConfigParser and MessageFactory
        // read message types as hexadecimal.
        return 0x200;
    }

    @Override
    protected IsoMessage doGenMessage(IsoMessage m, String tid, String data, String clientData) throws Exception {
        JSONObject jo = genJsonObject(data);
        m.setValue(2, getJsonStringVal(jo, "pan"), IsoType.LLVAR, 0);
        m.setValue(3, "000000", IsoType.NUMERIC, 6);
        // A missing amount becomes "0"; "123.45" is written by the AMOUNT type as cents padded to
        // 12 digits, 000000012345.
        m.setValue(4, new BigDecimal(getJsonStringVal(jo, "amount", "0")), IsoType.AMOUNT, 0);
        m.setValue(11, getJsonStringVal(jo, "trace"), IsoType.NUMERIC, 6);
        m.setValue(41, tid, IsoType.ALPHA, 8);
        genMacField(m, tid);
        return m;
    }

    @Override
    public JSONObject parseResponse(IsoMessage mResp, String tid) throws Exception {
        checkResponse(mResp, getTid());
        JSONObject jo = new JSONObject();
        jo.put("respCode", getMsgStringVal(mResp, 39));
        jo.put("amount", mResp.getField(4).getValue().toString());
        jo.put("trace", getMsgStringVal(mResp, 11));
        // Field 41 is an 8-character ALPHA, padded with spaces, so the trim gives back the bare
        // terminal id.
        jo.put("tid", getMsgStringVal(mResp, 41).trim());
        return jo;
    }

    @Override
    protected byte[] getGenMacKey(IsoMessage m, String tid) throws Exception {
        return Converter.hexStringToBin(PropUtils.getProperty("demo-config.properties", "MAC_KEY"));
    }

    @Override
    protected byte[] getVerifyMacKey(IsoMessage mResp, String tid) throws Exception {
        return getGenMacKey(mResp, tid);
    }
}
