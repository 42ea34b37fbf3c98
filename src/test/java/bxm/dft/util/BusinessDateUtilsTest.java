/*
 * Exercises BusinessDateUtils and BusinessDateUtilsImpl against the in-memory database of the
 * example server. start() seeds a BDTEST calendar of 152 days with weekend and extra holidays, a
 * one-month BDALT calendar, and test dates keyed by user, transaction and job; each test writes
 * its own BXM_BIZ_DATE row when it needs one. The helpers build a DefaultSystemHeader and read the
 * current business date, and error() runs a calculation that must fail with BXME30000. Tests that
 * change shared state (the system-date config flag, the system mode) restore it in finally.
 */
package bxm.dft.util;

import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.container.LApplicationContext;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.util.impl.BusinessDateUtilsImpl;
import bxm.example.ExampleServerSupport;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessDateUtilsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared server once per JVM; later calls return at once.
		ExampleServerSupport.start();
		// 도메인 BDTEST 의 달력 1999-11-01 ~ 2000-03-31: 토/일과 1999-12-31(금), 2000-01-03(월)은 휴일
		update("MERGE INTO BXM_CAL (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY, DT_CD) KEY (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY)"
				+ " SELECT 'BDTEST', FORMATDATETIME(D, 'yyyy'), FORMATDATETIME(D, 'MM'), FORMATDATETIME(D, 'dd'),"
				+ " CASE WHEN ISO_DAY_OF_WEEK(D) > 5 OR D IN (DATE '1999-12-31', DATE '2000-01-03') THEN '2' ELSE '1' END"
				+ " FROM (SELECT DATEADD(DAY, X, DATE '1999-11-01') D FROM SYSTEM_RANGE(0, 151))");
		// 다른 도메인 BDALT 의 2000년 1월 달력 (BDTEST 의 일수, 월말에 섞이지 않아야 한다)
		update("MERGE INTO BXM_CAL (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY, DT_CD) KEY (DOMAIN_ID, STD_YEAR, STD_MONTH, STD_DAY)"
				+ " SELECT 'BDALT', '2000', '01', FORMATDATETIME(DATEADD(DAY, X, DATE '2000-01-01'), 'dd'), '1' FROM SYSTEM_RANGE(0, 30)");
		// Rows are key type, key id, test date. TUSR0002's '2000011' has only seven digits, so it
		// is not a yyyyMMdd date; the last check of the test-date test relies on this.
		update("MERGE INTO BXM_TEST_PARAM KEY (TEST_KEY_TYPE_CD, TEST_KEY_ID) VALUES ('U', 'TUSR0001', '20000104', NULL),"
				+ " ('U', 'TUSR0002', '2000011', NULL), ('O', 'TDTTRX000001', '20000105', NULL), ('J', 'TDTJOB000001', '20000106', NULL)");
	}

	/**
	 * Header carries only the domain, and isBatch is false, so no test-date lookup applies.
	 */
	private static BusinessDate load(String domainId) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.set("domainId", domainId);
		return BusinessDateUtils.getCurrentBusinessDate(LApplicationContext.getContainerDataSource(), header, false);
	}

	private static String bizDt(String userId, String trxCd, boolean isBatch) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.set("domainId", "BDTEST");
		header.setUserId(userId);
		header.setTrxCd(trxCd);
		return BusinessDateUtils.getCurrentBusinessDate(LApplicationContext.getContainerDataSource(), header, isBatch).getBizDt();
	}

	/** 계산이 BXME30000 으로 실패하면 그 메시지 */
	private static String error(Callable<Object> calc) throws Exception {
		// If calc returns, fail throws an AssertionError, which the catch does not take, so the
		// test fails and shows the value.
		try {
			fail("no error: " + calc.call());
		} catch (DefaultRuntimeException e) {
			assertEquals("BXME30000", e.getMessageCode());
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void readsTheRowOfTheHeaderDomain() throws Exception {
		// KEY (DOMAIN_ID) replaces any earlier BDTEST row, so tests can run in any order.
		// Lowercase 'y' is still read as a holiday.
		update("MERGE INTO BXM_BIZ_DATE (DOMAIN_ID, TRX_DT, BIZ_DT, DAYW_TYPE_CD, HDAY_YN) KEY (DOMAIN_ID) VALUES ('BDTEST', '20240106', '20240108', '7', 'y')");
		BusinessDate bizDate = load("BDTEST");
		assertEquals("20240108", bizDate.getBizDt());
		assertEquals("20240106", bizDate.getTrxDt());
		assertEquals(7, bizDate.getDayOfWeek());
		assertEquals(true, bizDate.isHoliday());
		// An empty domainId reads the DEFAULT row.
		assertEquals(query("SELECT BIZ_DT FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0), load("").getBizDt());
	}

	@Test
	public void missingRowFailsUnlessSystemDateIsUsed() throws Exception {
		try {
			load("NODOMAIN");
			fail();
		} catch (DefaultRuntimeException e) {
			assertEquals("BXME30000", e.getMessageCode());
		}
		// With this flag set, a missing row falls back to today's date. The finally block puts
		// 'false' back for the other tests.
		update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'true' WHERE CONFIG_KEY = 'bxm.dft.system.systemdate.use.as.bizdate'");
		try {
			assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), load("NODOMAIN").getBizDt());
		} finally {
			update("UPDATE BXM_CONFIG SET CONFIG_VALUE = 'false' WHERE CONFIG_KEY = 'bxm.dft.system.systemdate.use.as.bizdate'");
		}
	}

	@Test
	public void testDateIsLookedUpByUserThenTrxCodeOrByJobOnTestServerOnly() throws Exception {
		update("MERGE INTO BXM_BIZ_DATE (DOMAIN_ID, TRX_DT, BIZ_DT, DAYW_TYPE_CD, HDAY_YN) KEY (DOMAIN_ID) VALUES ('BDTEST', '20240106', '20240108', '7', 'y')");
		// In the default mode the test dates are ignored and the BXM_BIZ_DATE row is used.
		assertEquals("20240108", bizDt("TUSR0001", "TDTTRX000001", false));
		// systemMode returns the previous mode so finally can restore it.
		String mode = ExampleServerSupport.systemMode("TST");
		try {
			// The user's test date wins over the transaction code's date.
			assertEquals("20000104", bizDt("TUSR0001", "TDTTRX000001", false));
			// An unknown user falls through to the date keyed by the transaction code ('O').
			assertEquals("20000105", bizDt("TUSR9999", "TDTTRX000001", false));
			// In batch the transaction code is looked up as a job ('J') and the user's date is
			// ignored.
			assertEquals("20000106", bizDt("TUSR0001", "TDTJOB000001", true));
			// In batch a code that has only an 'O' row gets no test date, so BXM_BIZ_DATE applies.
			assertEquals("20240108", bizDt("TUSR0001", "TDTTRX000001", true));
			// 사용자의 테스트 일자가 날짜가 아니면 거래코드로 찾지 않고 BXM_BIZ_DATE 를 쓴다
			assertEquals("20240108", bizDt("TUSR0002", "TDTTRX000001", false));
		} finally {
			ExampleServerSupport.systemMode(mode);
		}
	}

	@Test
	public void businessDayArithmeticSkipsHolidaysAcrossMonthAndYearEnds() throws Exception {
		final Connection con = LApplicationContext.getContainerDataSource().getConnection();
		try {
			// Seeded as a holiday. 2000-01-01/02 fall on a weekend and 2000-01-03 is also a
			// holiday.
			assertEquals(true, BusinessDateUtilsImpl.isHoliday(con, "19991231", "BDTEST"));
			assertEquals(false, BusinessDateUtilsImpl.isHoliday(con, "19991230", "BDTEST"));
			// 1985 lies outside the seeded calendar.
			assertEquals(true, error(() -> BusinessDateUtilsImpl.isHoliday(con, "19850101", "BDTEST")).startsWith("Data Not Found Error"));
			assertEquals(true, error(() -> BusinessDateUtilsImpl.isHoliday(con, "19991230", "")).contains("domainId"));

			// Type 1 with a begin date counts forward: after 19991230 come 31 (holiday), 01-01 and
			// 01-02 (weekend), 01-03 (holiday), so 1 business day later is 20000104.
			assertEquals("20000104", BusinessDateUtilsImpl.calcBusinessDate(con, 1, "19991230", null, 1, "BDTEST").getEndDate());
			assertEquals("20000104", BusinessDateUtilsImpl.calcBusinessDate(con, 1, "19991231", null, 1, "BDTEST").getEndDate());
			// Type 2 counts the base day itself as the first business day: count 1 gives 19991230,
			// and count 3 gives 1230, 0104, 0105.
			assertEquals("19991230", BusinessDateUtilsImpl.calcBusinessDate(con, 2, "19991230", null, 1, "BDTEST").getEndDate());
			assertEquals("20000105", BusinessDateUtilsImpl.calcBusinessDate(con, 2, "19991230", null, 3, "BDTEST").getEndDate());
			// A type-1 call with only an end date counts backward. 2 business days before
			// Wednesday 19991201 are 1130 and 1129.
			assertEquals("19991230", BusinessDateUtilsImpl.calcBusinessDate(con, 1, null, "20000104", 1, "BDTEST").getBegDate());
			assertEquals("19991129", BusinessDateUtilsImpl.calcBusinessDate(con, 1, null, "19991201", 2, "BDTEST").getBegDate());
			assertEquals(true, error(() -> BusinessDateUtilsImpl.calcBusinessDate(con, 2, "19991230", null, 0, "BDTEST")).contains("count"));
			assertEquals(true, error(() -> BusinessDateUtilsImpl.calcBusinessDate(con, 1, null, null, 1, "BDTEST")).contains("NULL"));

			// Type 1 gives the last calendar day of the month, type 2 the last business day
			// (19991231 is a holiday). The third argument shifts the month: +1 from January and -1
			// from March both land on leap-year 20000229.
			assertEquals("19991231", BusinessDateUtilsImpl.getLastDate(con, 1, 0, "19991215"));
			assertEquals("19991230", BusinessDateUtilsImpl.getLastDate(con, 2, 0, "19991215"));
			assertEquals("20000229", BusinessDateUtilsImpl.getLastDate(con, 2, 1, "20000131"));
			assertEquals("20000229", BusinessDateUtilsImpl.getLastDate(con, 1, -1, "20000315"));
			assertEquals(true, error(() -> BusinessDateUtilsImpl.getLastDate(con, 3, 0, "20000315")).contains("type"));

			// 20000101 is a Saturday, so its business date is 20000104. Five business days back
			// skip the 1225/1226 weekend: 1230, 1229, 1228, 1227, 1224.
			BusinessDate bizDate = BusinessDateUtilsImpl.getBusinessDate(con, "20000101", "BDTEST");
			assertEquals("20000101|20000104|19991230|19991224|20000105|20000106|20000104|20000131|20000131", bizDate.getTrxDt() + "|" + bizDate.getBizDt()
					+ "|" + bizDate.getBefBizDt() + "|" + bizDate.getBef5BizDt() + "|" + bizDate.getAftBizDt() + "|" + bizDate.getAft2BizDt()
					+ "|" + bizDate.getMonthFirstBizDt() + "|" + bizDate.getMonthLastBizDt() + "|" + bizDate.getMonthLastTrxDt());
			// The year count 91 is the seeded 2000 days of BDTEST only (Jan 31 + Feb 29 + Mar 31),
			// so BDALT's January rows are not mixed in.
			assertEquals("true|true|false|7|31|91", bizDate.isHoliday() + "|" + bizDate.isWeekend() + "|" + bizDate.isMonthend() + "|"
					+ bizDate.getDayOfWeek() + "|" + bizDate.getMonthTotalDayCount() + "|" + bizDate.getYearTotalDayCount());
			// 19991230 counts as month end because 19991231 is a holiday.
			assertEquals(true, BusinessDateUtilsImpl.getBusinessDate(con, "19991230", "BDTEST").isMonthend());
			// 도메인 없는 조회는 DEFAULT 도메인의 달력
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The two-argument form reads the same calendar as the DEFAULT domain.
			assertEquals(BusinessDateUtilsImpl.getBusinessDate(con, today, "DEFAULT").getAftBizDt(), BusinessDateUtilsImpl.getBusinessDate(con, today).getAftBizDt());
		} finally {
			con.close();
		}
	}
}
