/*
 * Drives SSMP1001A00100 through the JSON endpoint and checks the reply header, the service output,
 * and the rows written to the day's image, transaction and error log tables. call wraps a raw
 * header JSON string and an employee number into a request body. Each test then looks up log rows
 * by the guid returned in the reply header, with bizDay supplying the table suffix.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 거래: 서블릿 -> 해석 -> 서비스 -> 응답, 이미지/거래/오류 로그.
 */
public class JsonTransactionTest {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Package-private so other tests such as ServiceLogTest can reuse it. header is inserted as
	 * raw JSON, so a test can leave out fields like chlType to provoke a refusal. The body always
	 * carries an SSMP1001AIn holding only feduEmpNo.
	 */
	static JsonNode call(String header, int feduEmpNo) throws Exception {
		String body = "{\"header\":" + header + ",\"SSMP1001AIn\":{\"feduEmpNo\":" + feduEmpNo + "}}";
		return mapper.readTree(post("/SSMP1001A00100.json", body.getBytes("UTF-8")));
	}

	@Test
	public void transactionRepliesServiceOutputAndLogsImageAndTrxRows() throws Exception {
		JsonNode reply = call("{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\"}", 1001);
		JsonNode header = reply.get("header");
		String guid = header.get("guid").asText();
		// The guid is expected to be 40 characters, resCd 0 marks success, and msgResDttm must be
		// exactly 16 digits.
		assertEquals(40, guid.length());
		assertEquals("0", header.get("resCd").asText());
		assertTrue(header.get("msgResDttm").asText().matches("\\d{16}"));
		assertEquals(1001, reply.get("SSMP1001AOut").get("feduEmpNo").asInt());
		assertEquals("EMP001001", reply.get("SSMP1001AOut").get("feduEmpNm").asText());

		String dd = bizDay();
		// Only the inbound image row (MSG_INOUT_CD I) is checked, and its message type code must
		// be 5 for this JSON request.
		assertEquals(Arrays.asList("5"), query("SELECT MSG_TYPE_CD FROM BXM_LOG_IMG_" + dd + " WHERE GUID = ? AND MSG_INOUT_CD = 'I'", guid));
		assertEquals(Arrays.asList("SSMP1001A00100"), query("SELECT TRX_CD FROM BXM_LOG_TRX_" + dd + " WHERE GUID = ?", guid));

		// A second call shows the output follows the input: employee 1002 gives EMP001002.
		assertEquals("EMP001002", call("{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\"}", 1002).get("SSMP1001AOut").get("feduEmpNm").asText());
	}

	@Test
	public void unregisteredTrxCdIsAnsweredWithErrorHeader() throws Exception {
		// SSMP9999X00100 is not registered, so the reply carries BXME39999 with resCd 1 and no
		// service output.
		JsonNode reply = call("{\"trxCd\":\"SSMP9999X00100\",\"chlType\":\"01\"}", 1001);
		JsonNode header = reply.get("header");
		assertEquals("BXME39999", header.get("messageCode").asText());
		assertEquals("invalid request message", header.get("msgs").get(0).get("detailMsgs").get(0).asText());
		assertEquals("1", header.get("resCd").asText());
		assertNull(reply.get("SSMP1001AOut"));
	}

	@Test
	public void headerWithoutChannelTypeIsRefusedAndErrorLogged() throws Exception {
		// Without chlType the channel check refuses the request, and its detail message shows the
		// missing value as [null].
		JsonNode header = call("{\"trxCd\":\"SSMP1001A00100\"}", 1001).get("header");
		assertEquals("BXME39999", header.get("messageCode").asText());
		assertEquals("Channel type [null] is space or null", header.get("msgs").get(0).get("detailMsgs").get(0).asText());
		// The refusal writes an error log row under the reply's guid but no transaction log row,
		// so this rejected request is not recorded as a transaction.
		assertEquals(Collections.singletonList("BXME39999"),
				query("SELECT ERR_CD FROM BXM_LOG_ERR_" + bizDay() + " WHERE GUID = ?", header.get("guid").asText()));
		assertEquals(Collections.emptyList(), query("SELECT GUID FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ?", header.get("guid").asText()));
	}
}
