/*
 * Drives MsgProcessorByPropConf.transMsg for a 0200 request against a BankHostStub built from
 * bank-host.properties with its MAC key replaced. With the host's key set to 0123456789ABCDEF the
 * call is expected to succeed with code 0 and a JSON reply; with another key, an unknown sub-type
 * or no host, a specific error code is expected for each.
 */
package co.evvibex.msg.proc;

import static org.junit.Assert.*;

import icp.utils.PropUtils;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

import icp.stubs.BankHostStub;

/**
 * Job 1 through the README example's generator (demo-config.properties) and the bank host stand-in.
 */
public class MsgProcessorByPropConfTest {
	private static final String DATA = "{\"pan\":\"6225880012345678\",\"amount\":\"123.45\",\"trace\":\"000123\"}";

	private static BankHostStub startHost(String macKey) throws Exception {
		Properties p = new Properties();
		p.putAll(PropUtils.getProperties("bank-host.properties"));
		// Replacing MAC_KEY decides whether the host can verify the MAC on the request.
		p.setProperty("MAC_KEY", macKey);
		BankHostStub host = new BankHostStub(p);
		host.start();
		return host;
	}

	private static ResultData trans(String subType) {
		return new MsgProcessorByPropConf().transMsg("0200", subType, "TERM0001", DATA, "");
	}

	@Test
	public void transactionWithTheBankHost() throws Exception {
		BankHostStub host = startHost("0123456789ABCDEF");
		try {
			ResultData r = trans("");
			assertEquals(r.getMessage(), 0, r.getCode());
			// similar compares the JSON objects field by field, ignoring key order.
			assertTrue(r.getData(), new JSONObject("{\"respCode\":\"00\",\"amount\":\"123.45\",\"trace\":\"000123\",\"tid\":\"TERM0001\"}")
					.similar(new JSONObject(r.getData())));
		} finally {
			host.stop();
		}
	}

	@Test
	public void callerMistakesGiveTheirCodes() throws Exception {
		BankHostStub host = startHost("FEDCBA9876543210");
		try {
			assertEquals("no CLS_0200_99 entry", 5009, trans("99").getCode());
			ResultData r = trans("");
			assertEquals("the bank's answer to a MAC it can't verify", 5214, r.getCode());
			assertTrue(r.getMessage(), r.getMessage().contains("A0"));
		} finally {
			host.stop();
		}
		// Runs after stop, when nothing listens on the port.
		assertEquals("no host listening", 5002, trans("").getCode());
	}
}
