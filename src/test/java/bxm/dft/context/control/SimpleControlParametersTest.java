/*
 * Tests SimpleControlParameters, which reads a BXM_TRX_INFO row by application, service and
 * operation name instead of by transaction code. Each test inserts rows under application tscp and
 * service SCP with codes starting with TSCP, and the @After hook deletes them so no test sees
 * another test's rows. The cases cover the forced timeout and forced transaction flags, and the
 * log level chosen by client IP pattern or by branch and terminal. They also cover a cache that
 * keeps a missing row's defaults until clearCache is called for that name triple.
 */
package bxm.dft.context.control;

import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bxm.common.logging.ApplicationLogLevel;
import bxm.container.LApplicationContext;
import bxm.dft.context.DefaultSystemHeader;
import bxm.example.ExampleServerSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BXM_TRX_INFO 를 애플리케이션/서비스/오퍼레이션 이름으로 읽는 간이 제어 파라미터와 입출력로그 레벨 규칙.
 */
public class SimpleControlParametersTest {

	@BeforeClass
	public static void start() throws Exception {
		// The example server must be running before load reads the container data source.
		ExampleServerSupport.start();
	}

	@After
	public void removeRows() throws Exception {
		// Matches every row inserted through row, since each code starts with TSCP.
		update("DELETE FROM BXM_TRX_INFO WHERE TRX_CD LIKE 'TSCP%'");
	}

	private static void row(String trxCd, String op, String columns, String values) throws Exception {
		// The columns and values strings are appended as-is, so each must begin with a comma. The
		// fixed part supplies DOMAIN_ID 'DEFAULT', application 'tscp' and service 'SCP'.
		update("INSERT INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, BXM_APP_ID, SVC_NM, OP_NM" + columns + ") VALUES ('DEFAULT', '" + trxCd
				+ "', 'tscp', 'SCP', '" + op + "'" + values + ")");
	}

	private static SimpleControlParameters load(String op) {
		SimpleControlParameters params = new SimpleControlParameters();
		// A fresh instance is created on each call. The missing-row test still sees an earlier
		// result after loading anew, which shows that loaded results are cached beyond a single
		// instance.
		params.loadControlParameters(LApplicationContext.getContainerDataSource(), "tscp", "SCP", op);
		return params;
	}

	private static DefaultSystemHeader header(String remoteAddr, String branchNo, String terminalNo) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setRemoteAddr(remoteAddr);
		// Passing null gives a header with no branch or terminal value, for the non-matching
		// cases.
		header.set("trxBranchNo", branchNo);
		header.set("trxTerminalNo", terminalNo);
		return header;
	}

	@Test
	public void logLevelByIpPatternAndForcedSettings() throws Exception {
		// In this row, LOGF_TYPE_CD '1' goes with LOGF_IP. Addresses matching 10.1.*.* get the
		// LOGF_LOG_LV_NM level debug, and all others get the base LOG_LV_NM level info. Lowercase
		// level names still resolve.
		row("TSCP00000001", "ip", ", FRCD_TRAN_YN, FRCD_TIMEOUT_MILLS, LOG_LV_NM, LOGF_TYPE_CD, LOGF_LOG_LV_NM, LOGF_IP",
				", 'Y', '30000', 'info', '1', 'debug', '10.1.*.*'");
		SimpleControlParameters params = load("ip");
		// FRCD_TIMEOUT_MILLS '30000' is read as the number 30000.
		assertEquals(30000, params.getForcedTimeout());
		assertTrue(params.isForcedTransactional());
		assertEquals(ApplicationLogLevel.DEBUG, params.getAppliedLogLevel("10.1.2.3"));
		assertEquals(ApplicationLogLevel.INFO, params.getAppliedLogLevel("10.2.0.1"));
		// The IPv6 loopback address does not match the IPv4 pattern, so the base level applies.
		assertEquals(ApplicationLogLevel.INFO, params.getAppliedLogLevel("0:0:0:0:0:0:0:1"));
		assertEquals(ApplicationLogLevel.DEBUG, params.getAppliedLogLevel(header("10.1.200.7", "0001", "T0000001")));
		assertEquals(ApplicationLogLevel.INFO, params.getAppliedLogLevel(header("10.11.2.3", null, null)));
	}

	@Test
	public void logLevelByBranchAndTerminal() throws Exception {
		row("TSCP00000002", "branch", ", FRCD_TIMEOUT_MILLS, LOG_LV_NM, LOGF_TYPE_CD, LOGF_LOG_LV_NM, LOGF_BRANCH_NO, LOGF_TERMINAL_NO",
				", '3s', 'INFO', '2', 'DEBUG', '0001', 'T0000001'");
		// This row has no LOGF_LOG_LV_NM, so even a fully matching header gets only the base level
		// WARN.
		row("TSCP00000003", "nolevel", ", LOG_LV_NM, LOGF_TYPE_CD, LOGF_BRANCH_NO, LOGF_TERMINAL_NO", ", 'WARN', '2', '0001', 'T0000001'");
		SimpleControlParameters params = load("branch");
		assertEquals(-1, params.getForcedTimeout());
		assertEquals(ApplicationLogLevel.DEBUG, params.getAppliedLogLevel(header("10.1.2.3", "0001", "T0000001")));
		// Both branch and terminal must match: the same branch with another terminal, or with no
		// terminal, keeps INFO.
		assertEquals(ApplicationLogLevel.INFO, params.getAppliedLogLevel(header("10.1.2.3", "0001", "T0000002")));
		assertEquals(ApplicationLogLevel.INFO, params.getAppliedLogLevel(header("10.1.2.3", "0001", null)));
		assertEquals(ApplicationLogLevel.WARN, load("nolevel").getAppliedLogLevel(header("10.1.2.3", "0001", "T0000001")));
	}

	@Test
	public void missingRowGivesDefaultsCachedUntilCleared() throws Exception {
		SimpleControlParameters params = load("missing");
		assertEquals("tscp", params.getApplicationName());
		assertEquals("missing", params.getOperationName());
		assertEquals(-1, params.getForcedTimeout());
		assertFalse(params.isForcedTransactional());
		// With no row, no log level applies at all, so the result is null rather than a default
		// level.
		assertNull(params.getAppliedLogLevel(header("10.1.2.3", "0001", "T0000001")));

		row("TSCP00000004", "missing", ", LOG_LV_NM", ", 'DEBUG'");
		// The earlier miss is still cached, so the newly inserted DEBUG row is not seen yet.
		assertNull(load("missing").getAppliedLogLevel("10.1.2.3"));
		params.clearCache("tscp", "SCP", "missing");
		assertEquals(ApplicationLogLevel.DEBUG, load("missing").getAppliedLogLevel("10.1.2.3"));
		// Clears the cache again so the cached DEBUG result does not outlive this test's row.
		params.clearCache("tscp", "SCP", "missing");
	}
}
