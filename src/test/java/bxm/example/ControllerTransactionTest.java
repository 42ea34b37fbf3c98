/*
 * Sends JSON maps to /controller/{trxCd} on the in-process server and checks the "code body" text
 * that send() returns. A known transaction replies with its output map and adds one transaction
 * log row per call. An unknown one replies 500 with the endpoint exception in an error field.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 컨트롤러 거래 (/controller/*, DefaultControllerServiceEndpoint.doService(header, Map))
 */
public class ControllerTransactionTest {

	private static String call(String trxCd, int feduEmpNo) throws Exception {
		return send("/controller/" + trxCd + "?chlType=01", "application/json", "{\"feduEmpNo\":" + feduEmpNo + "}");
	}

	@Test
	public void transactionRepliesOutputMapAndLeavesTrxLog() throws Exception {
		// Counted before and after, so rows left by other tests do not matter.
		String count = "SELECT COUNT(*) FROM BXM_LOG_TRX_" + bizDay() + " WHERE TRX_CD = 'SSMP1001A00100'";
		int before = Integer.parseInt(query(count).get(0));
		// The channel type travels in the query string and the map in the body.
		assertEquals("200 {\"feduEmpNm\":\"EMP001001\",\"feduEmpNo\":1001,\"deptCd\":\"D01\"}", call("SSMP1001A00100", 1001));
		assertEquals("200 {\"feduEmpNm\":\"EMP002002\",\"feduEmpNo\":2002,\"deptCd\":\"D02\"}", call("SSMP1001A00100", 2002));
		assertEquals(before + 2, Integer.parseInt(query(count).get(0)));
	}

	@Test
	public void unknownTransactionEndsInEndpointException() throws Exception {
		String reply = call("SSMP9999A00100", 1001);
		// The full reply is the failure message.
		assertTrue(reply, reply.startsWith("500 {\"error\":\"bxm.dft.service.endpoint.ControllerServiceEndpointException: "));
	}
}
