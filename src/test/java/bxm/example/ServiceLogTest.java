/*
 * Checks the service statistics log and the service detail log written for each call. Both tables
 * are suffixed with the calendar day from today(), not the business day. Requests go through
 * JsonTransactionTest.call with a header that names the user. Detail rows are written
 * asynchronously, so awaitRows polls for them.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 서비스 통계 로그(BXM_LOG_SVC_dd)와 서비스 상세 로그(BXM_LOG_DETAIL_dd, 메서드 태그 포함). dd 는 달력의 일.
 */
public class ServiceLogTest {

	/**
	 * String.format replaces %s with the transaction code.
	 */
	private static final String HEADER = "{\"trxCd\":\"%s\",\"chlType\":\"01\",\"userId\":\"USER0001\"}";

	/**
	 * Two-digit day of the month, for example 07, recomputed on each use.
	 */
	static String today() {
		return new SimpleDateFormat("dd").format(new Date());
	}

	/** 비동기로 기록되는 행을 기다린다 */
	static List<String> awaitRows(int count, String sql, Object... args) throws Exception {
		// Returns as soon as count rows exist. Otherwise it gives up after 50 waits of 100 ms,
		// about five seconds, and returns whatever rows are there for the caller to check.
		List<String> rows = query(sql, args);
		for (int i = 0; i < 50 && rows.size() < count; i++) {
			Thread.sleep(100);
			rows = query(sql, args);
		}
		return rows;
	}

	@Test
	public void eachCallLeavesStatisticsAndTaggedDetailRows() throws Exception {
		for (int feduEmpNo : new int[] { 1011, 1012 }) {
			String guid = JsonTransactionTest.call(String.format(HEADER, "SSMP1001A00100"), feduEmpNo).get("header").get("guid").asText();
			// The statistics row records link sequence 0, the application, service and operation
			// names, no operation error, the sending user and IP, and the domain.
			assertEquals(Arrays.asList("0|SSMP1001A00100|sample|SSMP1001A|ssmp1001a001|N|USER0001|127.0.0.1|DEFAULT"),
					query("SELECT LINK_SEQ || '|' || TRX_CD || '|' || BXM_APP_ID || '|' || SVC_NM || '|' || OP_NM || '|' || OP_ERR_YN"
							+ " || '|' || SEND_USER_ID || '|' || SEND_USER_IP || '|' || DOMAIN_ID FROM BXM_LOG_SVC_" + today() + " WHERE GUID = ?", guid));
			// The operation's elapsed time must be at least the elapsed time in the transaction
			// log.
			long elapsed = Long.parseLong(query("SELECT OP_ELAPSED_MILLS FROM BXM_LOG_SVC_" + today() + " WHERE GUID = ?", guid).get(0));
			assertTrue(elapsed >= Long.parseLong(query("SELECT TRX_ELAPSED_MILLS FROM BXM_LOG_TRX_" + ExampleServerSupport.bizDay()
					+ " WHERE GUID = ?", guid).get(0)));

			// Ordering by LOG_OCCUR_GAP lists rows in the order they were logged. COALESCE shows a
			// missing tag type or tag name as -.
			List<String> details = awaitRows(2, "SELECT LINK_SEQ || '|' || LOG_LV_NM || '|' || COALESCE(TAG_TYPE_CD, '-') || '|' || COALESCE(TAG_NM, '-')"
					+ " || '|' || UTF8TOSTRING(LOG_DATA) FROM BXM_LOG_DETAIL_" + today() + " WHERE GUID = ? ORDER BY LOG_OCCUR_GAP", guid);
			assertEquals(2, details.size());
			// The first row is the CALBN-tagged start of SSMP1001A.ssmp1001a001. The second is an
			// untagged line from SSMP1001A.java that shows the employee number. .{23} matches a
			// 23-character bracketed prefix.
			assertTrue(details.get(0), details.get(0).matches(
					"0\\|INFO\\|CALBN\\|SSMP1001A\\.ssmp1001a001\\|\\[.{23}\\]\\[INFO\\]\\[.*\\]Method \\[SSMP1001A\\.ssmp1001a001\\] is started\\.\\s*"));
			assertTrue(details.get(1), details.get(1).matches("0\\|INFO\\|-\\|-\\|\\[.{23}\\]\\[INFO\\]\\[SSMP1001A\\.java:\\d+\\].*feduEmpNo \\[" + feduEmpNo + "\\]\\s*"));
		}
	}

	@Test
	public void refusedCallLeavesErrorStatisticsRowAndNoDetailRows() throws Exception {
		// SSMP1001A00900 is refused with BXME40102.
		JsonNode header = JsonTransactionTest.call(String.format(HEADER, "SSMP1001A00900"), 1013).get("header");
		assertEquals("BXME40102", header.get("messageCode").asText());
		String guid = header.get("guid").asText();
		// A statistics row is still written for the refused call, with OP_ERR_YN Y.
		assertEquals(Arrays.asList("SSMP1001A00900|Y"), query("SELECT TRX_CD || '|' || OP_ERR_YN FROM BXM_LOG_SVC_" + today() + " WHERE GUID = ?", guid));
		// The pause gives the asynchronous writer time, so a missing detail row is not just a late
		// one.
		Thread.sleep(300);
		assertEquals(0, query("SELECT GUID FROM BXM_LOG_DETAIL_" + today() + " WHERE GUID = ?", guid).size());
	}
}
