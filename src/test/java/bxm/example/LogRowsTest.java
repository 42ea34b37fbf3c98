package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;

import bxm.container.LApplicationContext;
import bxm.dft.context.SimpleSystemHeader;
import bxm.dft.request.DefaultAsyncRequestTrace;
import bxm.dft.request.DefaultRequestTrace;
import bxm.dft.request.SimpleRequestTrace;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 이미지 로그(BXM_LOG_IMG_dd)와 거래 로그(BXM_LOG_TRX_dd) 행의 값과 생략 규칙.
 */
public class LogRowsTest {

	private static final String OK_HEADER = "{\"trxCd\":\"%s\",\"chlType\":\"01\",\"userId\":\"USER0001\"}";

	@Test
	public void rowsCarryTheRequestValues() throws Exception {
		// The guid from the reply header is the key that ties both log rows to this one call.
		String guid = JsonTransactionTest.call(String.format(OK_HEADER, "SSMP1001A00100"), 1003).get("header").get("guid").asText();
		// Both log tables are read under the same business-day suffix taken once here.
		String dd = bizDay();
		assertEquals(Arrays.asList("SSMP1001A00100|sample|SSMP1001A|ssmp1001a001|bxm.example.service.SSMP1001AIn|5|DEFAULT"),
				query("SELECT TRX_CD || '|' || BXM_APP_ID || '|' || SVC_NM || '|' || OP_NM || '|' || OMM_FQN || '|' || MSG_TYPE_CD || '|' || DOMAIN_ID"
						+ " FROM BXM_LOG_IMG_" + dd + " WHERE GUID = ?", guid));
		// The chlType and userId come from the request header, and the IP is the loopback caller.
		// BIZ_DT must equal the domain's current business date, read at assertion time.
		assertEquals(Arrays.asList("0|1|01|USER0001|127.0.0.1|" + query("SELECT BIZ_DT FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0)),
				query("SELECT LINK_SEQ || '|' || NODE_NO || '|' || CHL_TYPE_CD || '|' || SEND_USER_ID || '|' || SEND_USER_IP || '|' || BIZ_DT"
						+ " FROM BXM_LOG_TRX_" + dd + " WHERE GUID = ?", guid));
	}

	@Test
	public void skipFlagsSuppressTheRows() throws Exception {
		// MERGE keyed on DOMAIN_ID and TRX_CD lets reruns reuse the row. Both skip flags are Y, so
		// neither log table should get a row.
		update("MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, BXM_APP_ID, SVC_NM, OP_NM, HDAY_TRX_USE_YN, IMG_LOG_SKIP_YN, TRX_LOG_SKIP_YN)"
				+ " KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1001A00199', 'sample', 'SSMP1001A', 'ssmp1001a001', 'Y', 'Y', 'Y')");
		JsonNode reply = JsonTransactionTest.call(String.format(OK_HEADER, "SSMP1001A00199"), 1004);
		// The call still succeeds; only the logging is skipped.
		assertEquals("EMP001004", reply.get("SSMP1001AOut").get("feduEmpNm").asText());
		String guid = reply.get("header").get("guid").asText();
		assertEquals(Collections.emptyList(), query("SELECT GUID FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?", guid));
		assertEquals(Collections.emptyList(), query("SELECT GUID FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ?", guid));

		// The domain-wide switch drops the image row even for a transaction without skip flags,
		// while the transaction row is still written.
		update("UPDATE BXM_MTRX_CTRL SET IMG_LOG_YN = 'N' WHERE DOMAIN_ID = 'DEFAULT'");
		try {
			guid = JsonTransactionTest.call(String.format(OK_HEADER, "SSMP1001A00100"), 1005).get("header").get("guid").asText();
			assertEquals(Collections.emptyList(), query("SELECT GUID FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?", guid));
			assertEquals(1, query("SELECT GUID FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ?", guid).size());
		} finally {
			// Restored in finally so later tests still get image rows.
			update("UPDATE BXM_MTRX_CTRL SET IMG_LOG_YN = 'Y' WHERE DOMAIN_ID = 'DEFAULT'");
		}
	}

	@Test
	public void failedFldRequestWithoutEncodingIsImageLogged() throws Exception {
		String dd = bizDay();
		for (RequestTrace trace : new RequestTrace[] { new DefaultRequestTrace(), new SimpleRequestTrace(), new DefaultAsyncRequestTrace() }) {
			SimpleSystemHeader header = new SimpleSystemHeader();
			header.setGuid("NOENCODING-" + trace.getClass().getSimpleName());
			header.setUuid(header.getGuid());
			// This is an FLD request that failed with no encoding known, using a 10-byte body.
			// Every trace type must still write an image row.
			trace.traceRequestMessage(LApplicationContext.getContainerDataSource(), new ResolvedRequest(null, null, null, header, null, null, null,
					RequestTrace.MessageType.FLD, null, new InvalidRequestMessageException("short message"), null), "0000000000".getBytes("UTF-8"));
			List<String> rows = Collections.emptyList();
			// Rows are written asynchronously. The first query runs at once, then up to 49 retries
			// 100 ms apart (about 4.9 s at most).
			for (int i = 0; i < 50 && rows.isEmpty(); i++) {
				Thread.sleep(i == 0 ? 0 : 100);
				rows = query("SELECT MSG_TYPE_CD || '|' || MSG_ENCODING_CD FROM BXM_LOG_IMG_" + dd + " WHERE GUID = ?", header.getGuid());
			}
			// Expects type 1 (FLD) with UTF-8 as the recorded encoding.
			assertEquals(trace.getClass().getSimpleName(), Arrays.asList("1|UTF-8"), rows);
		}
	}
}
