/*
 * Drives WeiXinEnterpriseSender against WeiXinApiStub, which records the tokens it issues and the
 * messages it receives. Each test gets a fresh stub and a sender whose cached token is cleared, so
 * the counts belong to that test alone. The tests check message fields, token reuse, a resend
 * after the old token stops working, and that service error codes reach WeiXinException.
 */
package icp.net.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import icp.stubs.WeiXinApiStub;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WeiXinEnterpriseSenderTest {
	private WeiXinApiStub api;
	private WeiXinEnterpriseSender sender;

	@Before
	public void setUp() throws Exception {
		api = WeiXinApiStub.start();
		sender = new WeiXinEnterpriseSender(api.getCorpId(), System.getProperty("weixin.stub.secret"));
		sender.setAgentId("1000002");
		// Clears any cached token so the sender's first call fetches one from this stub.
		sender.resetAccessToken();
	}

	@After
	public void tearDown() {
		api.stop();
	}

	@Test
	public void sendsTwoMessagesOnOneToken() throws Exception {
		sender.sendMessage("支付成功 100.00", "alice|bob", null, null);
		// The one-argument sendMessage below uses the department and tag set here on the sender.
		sender.setToDepartment("2");
		sender.setToTag("7");
		sender.sendMessage("second");
		List<JSONObject> got = api.getMessages();
		assertEquals(2, got.size());
		assertEquals("alice|bob", got.get(0).getString("touser"));
		assertEquals("支付成功 100.00", got.get(0).getJSONObject("text").getString("content"));
		assertEquals("2|7|second", got.get(1).getString("toparty") + "|" + got.get(1).getString("totag")
				+ "|" + got.get(1).getJSONObject("text").getString("content"));
		// Both sends must share a single token.
		assertEquals(1, api.getTokensIssued());
	}

	@Test
	public void resendsOnFreshTokenWhenTokenRejected() throws Exception {
		sender.sendMessage("first", "alice", null, null);
		api.stop();
		// The new stub has issued no tokens, so the sender must fetch a new token and send again.
		// Exactly one token and one message must reach the new stub.
		api = WeiXinApiStub.start();
		sender.sendMessage("after restart", "alice", null, null);
		assertEquals(1, api.getTokensIssued());
		assertEquals(1, api.getMessages().size());
		assertEquals("after restart", api.getMessages().get(0).getJSONObject("text").getString("content"));
	}

	@Test
	public void errorsCarryTheServiceCode() throws Exception {
		sender.setSecretKey("wrong");
		assertCode("40091");
		sender.setSecretKey(System.getProperty("weixin.stub.secret"));
		// With no agent id the service answers with its own code; neither failure may deliver a
		// message.
		sender.setAgentId(null);
		assertCode("40056");
		assertTrue(api.getMessages().isEmpty());
	}

	private void assertCode(String code) throws Exception {
		try {
			sender.sendMessage("x", "alice", null, null);
			fail();
		} catch (WeiXinException e) {
			assertEquals(code, e.getCode());
		}
	}
}
