/*
 * Checks how DefaultServiceControl refuses requests based on the BXM_TRX_INFO row of transaction
 * SCTL00000001 and the domain rows in BXM_MTRX_CTRL and BXM_BIZ_DATE. The row is merged in before
 * the class and deleted after it. Each callWith updates that row, clears the control-parameter
 * cache so the change takes effect, sends a JSON request, and returns 0 on success or the
 * refusal's message code. Tests that set list, window or domain columns reset them in finally,
 * because later tests reuse the same row.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;

import bxm.dft.context.control.impl.DefaultControlParametersImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 서비스 통제 (DefaultServiceControl): BXM_TRX_INFO 와 BXM_MTRX_CTRL 의 행에 따라 요청을 거절한다.
 * 거래 SCTL00000001 (직원 조회 서비스) 의 행을 바꾸고, 바꿀 때마다 통제 파라미터 캐시를 비운다.
 */
public class ServiceControlTest {

	/**
	 * Per the insert below, this code is served by operation ssmp1001a001 of service SSMP1001A.
	 */
	private static final String TRX = "SCTL00000001";

	@BeforeClass
	public static void insertTrx() throws Exception {
		// MERGE with KEY keeps the insert repeatable if an earlier run left the row behind.
		// Holiday use starts as Y and end-of-day use as N.
		update("MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, BXM_APP_ID, SVC_NM, OP_NM, HDAY_TRX_USE_YN, EDAY_TRX_USE_YN) KEY (DOMAIN_ID, TRX_CD)"
				+ " VALUES ('DEFAULT', '" + TRX + "', 'sample', 'SSMP1001A', 'ssmp1001a001', 'Y', 'N')");
	}

	@AfterClass
	public static void deleteTrx() throws Exception {
		update("DELETE FROM BXM_TRX_INFO WHERE TRX_CD = '" + TRX + "'");
		// The cache is also cleared after deleting, so cached parameters for this code do not
		// outlive the class.
		new DefaultControlParametersImpl().clearCache("DEFAULT", TRX, null, null);
	}

	/** 거래 행을 바꾸고 캐시를 비운 뒤 요청한다. 응답 헤더의 메시지 코드 (정상이면 "0") */
	private static String callWith(String set, String header) throws Exception {
		// set is raw SQL for the SET clause. Changes pile up on the row from call to call, so each
		// assertion depends on what earlier calls in the same test left.
		update("UPDATE BXM_TRX_INFO SET " + set + " WHERE TRX_CD = '" + TRX + "'");
		// Without clearing the cache, the control would keep its cached parameters and miss the
		// update.
		new DefaultControlParametersImpl().clearCache("DEFAULT", TRX, null, null);
		// header is appended raw after chlType, so a non-empty value must begin with a comma.
		String body = "{\"header\":{\"trxCd\":\"" + TRX + "\",\"chlType\":\"01\"" + header + "},\"SSMP1001AIn\":{\"feduEmpNo\":1001}}";
		JsonNode reply = new ObjectMapper().readTree(post("/" + TRX + ".json", body.getBytes("UTF-8"))).get("header");
		// On success the message code is not read, so 0 stands for any accepted request.
		return "0".equals(reply.get("resCd").asText()) ? "0" : reply.get("messageCode").asText();
	}

	@Test
	public void controlCodeRefusesUntilNormalAndStopWindowCountsOnlyInside() throws Exception {
		// Control codes 1, 3 and 7 each refuse with their own message code, while 9 is accepted.
		assertEquals("BXME40102", callWith("TRX_CTRL_CD = '1'", ""));
		assertEquals("BXME40104", callWith("TRX_CTRL_CD = '3'", ""));
		assertEquals("BXME40134", callWith("TRX_CTRL_CD = '7'", ""));
		assertEquals("0", callWith("TRX_CTRL_CD = '9'", ""));
		// Code 8 with a window that spans the present refuses with BXME40135.
		assertEquals("BXME40135", callWith("TRX_CTRL_CD = '8', TRX_CTRL_START_DTTM = '20000101000000', TRX_CTRL_END_DTTM = '20991231235959'", ""));
		// The code is still 8, but the window now lies in the past, so the request passes.
		assertEquals("0", callWith("TRX_CTRL_START_DTTM = '20000101000000', TRX_CTRL_END_DTTM = '20000102000000'", ""));
		// Code 0 and no window leave the row neutral for later tests.
		assertEquals("0", callWith("TRX_CTRL_CD = '0', TRX_CTRL_START_DTTM = NULL, TRX_CTRL_END_DTTM = NULL", ""));
	}

	@Test
	public void dailySuspensionWindowRefusesInsideOnly() throws Exception {
		try {
			// A window covering the whole day refuses the request. Equal start and end times let
			// it through.
			assertEquals("BXME40108", callWith("DAY_SUSP_START_TIME = '000000', DAY_SUSP_END_TIME = '235959'", ""));
			assertEquals("0", callWith("DAY_SUSP_START_TIME = '000000', DAY_SUSP_END_TIME = '000000'", ""));
		} finally {
			// Clearing both times restores the row even if an assertion above failed.
			callWith("DAY_SUSP_START_TIME = NULL, DAY_SUSP_END_TIME = NULL", "");
		}
	}

	@Test
	public void channelUserBranchAndIpListsAllowOrDeny() throws Exception {
		// The request claims user USER0001, branch 0101 and client IP 10.1.2.3. These are the
		// values the lists below are matched against.
		String header = ",\"userId\":\"USER0001\",\"trxBranchNo\":\"0101\",\"clientIp\":\"10.1.2.3\"";
		try {
			// List type 1 admits the request because channel 01 matches the pattern 0* in a
			// comma-separated list.
			assertEquals("0", callWith("CHL_CTRL_LIST_TYPE_CD = '1', CHL_CTRL_LIST = '02,0*'", header));
			// Neither 02 nor 03 matches channel 01, so the request is refused with BXME40113.
			assertEquals("BXME40113", callWith("CHL_CTRL_LIST = '02|03'", header));
			// Type 2 with the list AL also refuses, while a type 2 list holding only 02 lets it
			// pass.
			assertEquals("BXME40113", callWith("CHL_CTRL_LIST_TYPE_CD = '2', CHL_CTRL_LIST = 'AL'", header));
			assertEquals("0", callWith("CHL_CTRL_LIST = '02'", header));

			// User lists can be space-separated. Type 1 admits USER0001 when it is listed and
			// refuses it when only USER0002 is listed.
			assertEquals("0", callWith("USER_CTRL_LIST_TYPE_CD = '1', USER_CTRL_LIST = 'USER0002 USER0001'", header));
			assertEquals("BXME40138", callWith("USER_CTRL_LIST = 'USER0002'", header));
			// A listed USER0001 does not admit user USER, so a user ID must match in full, not as
			// a prefix.
			assertEquals("BXME40138", callWith("USER_CTRL_LIST = 'USER0001'", ",\"userId\":\"USER\""));
			// Type 2 with ALL refuses USER0001 with a different code, BXME40139. Type 0 then turns
			// the user check off.
			assertEquals("BXME40139", callWith("USER_CTRL_LIST_TYPE_CD = '2', USER_CTRL_LIST = 'ALL'", header));
			assertEquals("0", callWith("USER_CTRL_LIST_TYPE_CD = '0'", header));

			// For branches, an allow list without 0101 and a deny list containing it both refuse,
			// with different codes.
			assertEquals("BXME40501", callWith("BRANCH_CTRL_LIST_TYPE_CD = '1', BRANCH_CTRL_LIST = '0102'", header));
			assertEquals("BXME40502", callWith("BRANCH_CTRL_LIST_TYPE_CD = '2', BRANCH_CTRL_LIST = '0102,0101'", header));
			assertEquals("0", callWith("BRANCH_CTRL_LIST_TYPE_CD = '0'", header));

			assertEquals("0", callWith("IP_CTRL_LIST_TYPE_CD = '1', IP_CTRL_LIST = '10.1.2.*'", header));
			assertEquals("BXME40503", callWith("IP_CTRL_LIST = '10.1.3.* 10.1.2.4'", header));
			// As a deny list, the exact address refuses and a neighbouring address passes.
			assertEquals("BXME40504", callWith("IP_CTRL_LIST_TYPE_CD = '2', IP_CTRL_LIST = '10.1.2.3'", header));
			assertEquals("0", callWith("IP_CTRL_LIST_TYPE_CD = '2', IP_CTRL_LIST = '10.1.2.4'", header));
		} finally {
			// Setting all four list types to NULL turns the list checks off for the remaining
			// tests.
			callWith("CHL_CTRL_LIST_TYPE_CD = NULL, USER_CTRL_LIST_TYPE_CD = NULL, BRANCH_CTRL_LIST_TYPE_CD = NULL, IP_CTRL_LIST_TYPE_CD = NULL", "");
		}
	}

	@Test
	public void holidayEndOfDayAndWholeDomainStop() throws Exception {
		// The domain's holiday flag is saved so finally can restore it.
		String hdayYn = query("SELECT HDAY_YN FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0);
		try {
			update("UPDATE BXM_BIZ_DATE SET HDAY_YN = 'Y' WHERE DOMAIN_ID = 'DEFAULT'");
			// On a holiday, holiday use N refuses with BXME40122 and Y passes.
			assertEquals("BXME40122", callWith("HDAY_TRX_USE_YN = 'N'", ""));
			assertEquals("0", callWith("HDAY_TRX_USE_YN = 'Y'", ""));
		} finally {
			update("UPDATE BXM_BIZ_DATE SET HDAY_YN = '" + hdayYn + "' WHERE DOMAIN_ID = 'DEFAULT'");
		}
		// The end-of-day state comes from the header's edayYn, and EDAY_TRX_USE_YN N refuses with
		// BXME40115.
		assertEquals("BXME40115", callWith("EDAY_TRX_USE_YN = 'N'", ",\"edayYn\":\"Y\""));

		try {
			// With ALL_TRX_CTRL_YN Y the request is refused with BXME40100 even though the row's
			// control code is 0.
			update("UPDATE BXM_MTRX_CTRL SET ALL_TRX_CTRL_YN = 'Y' WHERE DOMAIN_ID = 'DEFAULT'");
			assertEquals("BXME40100", callWith("TRX_CTRL_CD = '0'", ""));
			// With the date-change stop on, the row's DTCHG_CTRL_SKIP_YN decides the outcome: N is
			// refused and Y passes.
			update("UPDATE BXM_MTRX_CTRL SET ALL_TRX_CTRL_YN = 'N', DTCHG_TRX_CTRL_YN = 'Y' WHERE DOMAIN_ID = 'DEFAULT'");
			assertEquals("BXME40133", callWith("DTCHG_CTRL_SKIP_YN = 'N'", ""));
			assertEquals("0", callWith("DTCHG_CTRL_SKIP_YN = 'Y'", ""));
		} finally {
			// Both domain flags return to N so later requests are not blocked.
			update("UPDATE BXM_MTRX_CTRL SET ALL_TRX_CTRL_YN = 'N', DTCHG_TRX_CTRL_YN = 'N' WHERE DOMAIN_ID = 'DEFAULT'");
		}
	}
}
