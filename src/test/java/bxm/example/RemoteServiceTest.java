/*
 * Checks SSMP1004A00100, which calls SSMP1001A00100 on this same server over HTTP with a
 * fixed-length message and returns the callee's SSMP1001AOut in its own reply. calleeGuids lists
 * the guids of callee transaction rows with system code DFT, and a test compares that list before
 * and after a call to find the callee's own row. The error test rewrites the
 * bxm.example.remote.url config row and puts it back in finally.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 원격 서비스 호출(SSMP1004A00100 -> 이 서버의 SSMP1001A00100, 고정길이 전문 HTTP 호출).
 */
public class RemoteServiceTest {

	private static final ObjectMapper mapper = new ObjectMapper();

	static JsonNode call(String input) throws Exception {
		String body = "{\"header\":{\"trxCd\":\"SSMP1004A00100\",\"chlType\":\"01\"},\"SSMP1004AIn\":" + input + "}";
		return mapper.readTree(post("/SSMP1004A00100.json", body.getBytes("UTF-8")));
	}

	/**
	 * Rows pile up across tests and runs, so only the difference between two snapshots identifies
	 * a new callee row.
	 */
	static List<String> calleeGuids() throws Exception {
		return query("SELECT GUID FROM BXM_LOG_TRX_" + bizDay() + " WHERE TRX_CD = 'SSMP1001A00100' AND SYS_CD = 'DFT'");
	}

	@Test
	public void remoteOutputIsReturnedAndTheCalleeLogsUnderANewGuid() throws Exception {
		List<String> before = calleeGuids();
		JsonNode reply = call("{\"feduEmpNo\":1001}");
		String guid = reply.get("header").get("guid").asText();
		assertEquals("0", reply.get("header").get("resCd").asText());
		assertEquals("EMP001001", reply.get("SSMP1001AOut").get("feduEmpNm").asText());
		assertEquals("D01", reply.get("SSMP1001AOut").get("deptCd").asText());

		List<String> after = calleeGuids();
		// After removeAll only guids written during this call remain. A single 40-character guid
		// that differs from the caller's shows the remote callee ran as a separate transaction.
		after.removeAll(before);
		assertEquals(1, after.size());
		assertEquals(40, after.get(0).length());
		assertTrue(!after.get(0).equals(guid));

		assertEquals("EMP001002", call("{\"feduEmpNo\":1002}").get("SSMP1001AOut").get("feduEmpNm").asText());
	}

	@Test
	public void remoteErrorReplyAndTransportFailureComeBackAsTheReplyError() throws Exception {
		// calleeTrxCd names an unregistered transaction. The remote lookup failure comes back as
		// resCd 1 and BXME30000, with the remote message text in the detail.
		JsonNode reply = call("{\"feduEmpNo\":1001,\"calleeTrxCd\":\"SSMP9999X00100\"}");
		JsonNode header = reply.get("header");
		assertEquals("1", header.get("resCd").asText());
		assertEquals("BXME30000", header.get("messageCode").asText());
		assertTrue(header.get("msgs").get(0).get("detailMsgs").get(0).asText()
				.contains("BXM_TRX_INFO Record not found. domainId [DEFAULT], trxCd [SSMP9999X00100]"));
		assertNull(reply.get("SSMP1001AOut"));

		// The current URL is read first so the finally block can restore it even when an assertion
		// fails.
		String url = query("SELECT CONFIG_VALUE FROM BXM_CONFIG WHERE CONFIG_KEY = 'bxm.example.remote.url'").get(0);
		// With the URL pointed at localhost port 1, the reply is expected to be BXME30000 with
		// that address in the detail message.
		update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'http://localhost:1/' WHERE CONFIG_KEY = 'bxm.example.remote.url'");
		try {
			header = call("{\"feduEmpNo\":1001}").get("header");
			assertEquals("BXME30000", header.get("messageCode").asText());
			assertTrue(header.get("msgs").get(0).get("detailMsgs").get(0).asText().contains("localhost:1"));
		} finally {
			update("UPDATE BXM_CONFIG SET CONFIG_VALUE = '" + url + "' WHERE CONFIG_KEY = 'bxm.example.remote.url'");
		}
	}
}
