/*
 * Exercises SSMP1002A00100, whose service runs the transaction named in its input through
 * DefaultServiceExecutor, under call modes S, W and A. The tests check the reply output and the
 * log rows. call builds the JSON request from the callee code, the mode and an employee number.
 * trxRows lists the day's transaction log rows for a guid as LINK_SEQ|TRX_CD, ordered by link
 * sequence, so the caller shows as 0 and the callee as 1.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 연계 호출 거래 SSMP1002A00100: 서비스가 DefaultServiceExecutor 로 입력의 거래를 실행한다.
 */
public class LinkedCallTest {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * calleeTrxCd and callMode are placed inside JSON quotes without escaping. On success the
	 * reply's output element is the callee's SSMP1001AOut.
	 */
	static JsonNode call(String calleeTrxCd, String callMode, int feduEmpNo) throws Exception {
		String body = "{\"header\":{\"trxCd\":\"SSMP1002A00100\",\"chlType\":\"01\"},\"SSMP1002AIn\":{\"calleeTrxCd\":\"" + calleeTrxCd
				+ "\",\"callMode\":\"" + callMode + "\",\"feduEmpNo\":" + feduEmpNo + "}}";
		return mapper.readTree(post("/SSMP1002A00100.json", body.getBytes("UTF-8")));
	}

	static List<String> trxRows(String guid) throws Exception {
		return query("SELECT LINK_SEQ || '|' || TRX_CD FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ? ORDER BY LINK_SEQ", guid);
	}

	@Test
	public void syncAndWaitingCallsReplyCalleeOutputAndLogBothLinks() throws Exception {
		// Mode S returns the callee's output in the caller's reply. Caller and callee both log
		// under the same guid.
		JsonNode reply = call("SSMP1001A00100", "S", 1011);
		assertEquals("0", reply.get("header").get("resCd").asText());
		assertEquals("EMP001011", reply.get("SSMP1001AOut").get("feduEmpNm").asText());
		assertEquals(Arrays.asList("0|SSMP1002A00100", "1|SSMP1001A00100"), trxRows(reply.get("header").get("guid").asText()));

		assertEquals("EMP001012", call("SSMP1001A00100", "S", 1012).get("SSMP1001AOut").get("feduEmpNm").asText());

		// Mode W also waits for the callee, so its deptCd reaches the reply, for example D13 for
		// employee 1013.
		reply = call("SSMP1001A00100", "W", 1013);
		assertEquals("D13", reply.get("SSMP1001AOut").get("deptCd").asText());
		assertEquals(Arrays.asList("0|SSMP1002A00100", "1|SSMP1001A00100"), trxRows(reply.get("header").get("guid").asText()));
	}

	@Test
	public void fireAndForgetRepliesWithoutOutputAndCalleeIsLogged() throws Exception {
		// Mode A reports success without the callee's output, so SSMP1001AOut is absent.
		JsonNode reply = call("SSMP1001A00100", "A", 1014);
		assertEquals("0", reply.get("header").get("resCd").asText());
		assertNull(reply.get("SSMP1001AOut"));
		String guid = reply.get("header").get("guid").asText();
		// The callee's row may arrive after the reply. This loop polls up to 50 times at 100 ms,
		// about five seconds, until two rows exist, then asserts whatever is present.
		for (int i = 0; i < 50 && trxRows(guid).size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("0|SSMP1002A00100", "1|SSMP1001A00100"), trxRows(guid));
	}

	@Test
	public void recursiveCallAndUnlinkableCalleeAreRefused() throws Exception {
		// A transaction calling itself is detected and refused with BXME30000. Only the caller's
		// error row, at link sequence 0, is expected.
		JsonNode header = call("SSMP1002A00100", "S", 1001).get("header");
		assertEquals("BXME30000", header.get("messageCode").asText());
		assertEquals("recusive ServiceExcutor Call(link call) detected! caller [SSMP1002A00100], callee [SSMP1002A00100]",
				header.get("msgs").get(0).get("detailMsgs").get(0).asText());
		assertEquals(Arrays.asList("0|SSMP1002A00100"), query("SELECT LINK_SEQ || '|' || TRX_CD FROM BXM_LOG_ERR_" + bizDay()
				+ " WHERE GUID = ?", header.get("guid").asText()));

		// SSMP1001A00200 은 LINK_TRX_USE_YN = 'N': 피호출(깊이 1)에서 거절되고 피호출의 오류 로그가 남는다.
		header = call("SSMP1001A00200", "S", 1001).get("header");
		// The callee's refusal code reaches the caller's reply header, and both link levels log it
		// as an error.
		assertEquals("BXME41139", header.get("messageCode").asText());
		assertEquals(Arrays.asList("0|SSMP1002A00100|BXME41139", "1|SSMP1001A00200|BXME41139"), query("SELECT LINK_SEQ || '|' || TRX_CD || '|' || ERR_CD"
				+ " FROM BXM_LOG_ERR_" + bizDay() + " WHERE GUID = ? ORDER BY LINK_SEQ", header.get("guid").asText()));
		// Once the callee is refused, neither level leaves a transaction log row.
		assertEquals(Collections.emptyList(), trxRows(header.get("guid").asText()));
	}
}
