/*
 * Posts SSMP1003A00100 requests to the in-process example server to compute business dates around
 * next Friday, using the example calendar in which only weekends are holidays. It also checks that
 * a date outside the calendar fails with BXME30000. The second test switches to test-server mode
 * and reads the BIZ_DT logged for a user with a test date and for another user. It then restores
 * the mode and checks the same user again.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 업무일자: 영업일 계산 거래 SSMP1003A00100 (예제 달력: 토/일 휴일), 테스트 서버의 테스트 일자.
 */
public class BusinessDateTransactionTest {

	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	private static JsonNode calc(LocalDate baseDt, int dayCnt) throws Exception {
		String body = "{\"header\":{\"trxCd\":\"SSMP1003A00100\",\"chlType\":\"01\"},\"SSMP1003AIn\":{\"baseDt\":\"" + baseDt.format(YMD)
				+ "\",\"dayCnt\":" + dayCnt + "}}";
		return new ObjectMapper().readTree(post("/SSMP1003A00100.json", body.getBytes("UTF-8")));
	}

	private static String dates(JsonNode out, String... fields) {
		StringBuilder text = new StringBuilder();
		for (String field : fields) {
			text.append(out.get(field).asText()).append('|');
		}
		return text.toString();
	}

	private static String ymd(LocalDate... dates) {
		StringBuilder text = new StringBuilder();
		for (LocalDate date : dates) {
			text.append(date.format(YMD)).append('|');
		}
		return text.toString();
	}

	@Test
	public void calculatesBusinessDatesAroundAWeekendAndRefusesADateOutsideTheCalendar() throws Exception {
		// next() is strictly after today, so on a Friday this is a week ahead. Day-of-week values
		// 6 and 7 are Saturday and Sunday, so a weekend month end steps back to its Friday.
		LocalDate friday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
		LocalDate monthEnd = friday.with(TemporalAdjusters.lastDayOfMonth());
		LocalDate lastBizDay = monthEnd.getDayOfWeek().getValue() > 5 ? monthEnd.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY)) : monthEnd;

		JsonNode out = calc(friday, 1).get("SSMP1003AOut");
		assertEquals("N", out.get("hdayYn").asText());
		// From Friday with count 1, the previous business day is Thursday and the next is Monday
		// (+3) in both the plain and counted forms.
		assertEquals(ymd(friday, friday.minusDays(1), friday.plusDays(3), friday.plusDays(3), friday.minusDays(1), monthEnd, lastBizDay),
				dates(out, "bizDt", "befBizDt", "aftBizDt", "aftCntBizDt", "befCntBizDt", "monthLastDt", "monthLastBizDt"));

		LocalDate saturday = friday.plusDays(1);
		// From Saturday with count 2, the business date moves to Monday (+2). Counting forward
		// gives Monday, then Tuesday (+3); counting back gives Friday, then Thursday.
		out = calc(saturday, 2).get("SSMP1003AOut");
		assertEquals("Y", out.get("hdayYn").asText());
		assertEquals(ymd(saturday.plusDays(2), friday, saturday.plusDays(3), saturday.plusDays(3), friday.minusDays(1)),
				dates(out, "bizDt", "befBizDt", "aftBizDt", "aftCntBizDt", "befCntBizDt"));

		// Out of calendar: no output body, only an error header with the detail message.
		JsonNode reply = calc(LocalDate.of(1985, 1, 1), 1);
		assertNull(reply.get("SSMP1003AOut"));
		assertEquals("BXME30000", reply.get("header").get("messageCode").asText());
		assertEquals("Data Not Found Error : input date [19850101], year [1985], month [01], day[01]",
				reply.get("header").get("msgs").get(0).get("detailMsgs").get(0).asText());
	}

	@Test
	public void onTestServerTheUsersTestDateIsTheBusinessDateOfHisTransaction() throws Exception {
		// Seed data holds a test date for TESTUSR1; the DEFAULT row gives everyone else's date.
		String testDt = query("SELECT TEST_DT FROM BXM_TEST_PARAM WHERE TEST_KEY_TYPE_CD = 'U' AND TEST_KEY_ID = 'TESTUSR1'").get(0);
		String bizDt = query("SELECT BIZ_DT FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0);
		String mode = ExampleServerSupport.systemMode("TST");
		String testGuid, otherGuid;
		try {
			testGuid = JsonTransactionTest.call("{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\",\"userId\":\"TESTUSR1\"}", 1001).get("header").get("guid").asText();
			otherGuid = JsonTransactionTest.call("{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\",\"userId\":\"OTHERUSR\"}", 1001).get("header").get("guid").asText();
		} finally {
			ExampleServerSupport.systemMode(mode);
		}
		// The log table suffix is the day of the business date the transaction ran with, so the
		// test date picks a different table.
		assertEquals(Arrays.asList(testDt), query("SELECT BIZ_DT FROM BXM_LOG_TRX_" + testDt.substring(6) + " WHERE GUID = ?", testGuid));
		assertEquals(Arrays.asList(bizDt), query("SELECT BIZ_DT FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ?", otherGuid));
		// Back in the previous mode, the same user logs the DEFAULT business date again.
		String devGuid = JsonTransactionTest.call("{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\",\"userId\":\"TESTUSR1\"}", 1001).get("header").get("guid").asText();
		assertEquals(Arrays.asList(bizDt), query("SELECT BIZ_DT FROM BXM_LOG_TRX_" + bizDay() + " WHERE GUID = ?", devGuid));
	}
}
