/*
 * Tests DefaultControlParametersImpl, which loads a transaction's control parameters by
 * transaction code from BXM_TRX_INFO. Settings from BXM_TRX_GRP are applied when the code belongs
 * to a group marked 'Y'. Loaded results stay cached per domain and code until clearCache is
 * called, and an unregistered code fails with message code BXME31000.
 */
package bxm.dft.context.control.impl;

import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.common.logging.ApplicationLogLevel;
import bxm.container.LApplicationContext;
import bxm.dft.app.DefaultRuntimeException;
import bxm.example.ExampleServerSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultControlParametersImplTest {

	@BeforeClass
	public static void start() throws Exception {
		ExampleServerSupport.start();
	}

	private static DefaultControlParametersImpl load(String trxCd) {
		DefaultControlParametersImpl params = new DefaultControlParametersImpl();
		// Only the transaction code is given; the other two lookup keys are null.
		params.loadControlParameters(LApplicationContext.getContainerDataSource(), trxCd, null, null);
		return params;
	}

	@Test
	public void loadsRowAppliesActiveGroupAndCachesUntilCleared() throws Exception {
		// MERGE keyed on domain and code lets the test run repeatedly. OUTPUT_MSG_MAX_LEN 'abc' is
		// not a number, and the load turns it into -1.
		update("MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, BXM_APP_ID, SVC_NM, OP_NM, FRCD_TIMEOUT_MILLS, OUTPUT_MSG_MAX_LEN, LOG_LV_NM)"
				+ " KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'TCPL00000001', 'sample', 'SSMP1001A', 'ssmp1001a001', '30000', 'abc', 'debug')");
		// Group GTEST, marked 'Y', supplies control code '3' and timeout '5000'. The loaded forced
		// timeout is 5000, so the group value replaces the row's 30000.
		update("MERGE INTO BXM_TRX_GRP KEY (DOMAIN_ID, TRX_GRP_ID) VALUES ('DEFAULT', 'GTEST', 'Y', '3', '5000')");
		update("MERGE INTO BXM_TRX_GRP_REL KEY (DOMAIN_ID, TRX_GRP_ID, TRX_CD) VALUES ('DEFAULT', 'GTEST', 'TCPL00000001')");

		DefaultControlParametersImpl params = load("TCPL00000001");
		assertEquals("sample", params.getApplicationName());
		assertEquals("ssmp1001a001", params.getOperationName());
		assertEquals(-1, params.getOutputMsgMaxLen());
		assertEquals(ApplicationLogLevel.DEBUG, params.getLogLv());
		assertEquals("3", params.getTrxCtrlCd());
		assertEquals(5000, params.getForcedTimeout());
		assertEquals("B", params.getLinkTrxTypeCd());

		update("UPDATE BXM_TRX_INFO SET SVC_NM = 'OTHER' WHERE TRX_CD = 'TCPL00000001'");
		// The cached entry still holds the old service name after the table update.
		assertEquals("SSMP1001A", load("TCPL00000001").getServiceName());
		params.clearCache("DEFAULT", "TCPL00000001", null, null);
		assertEquals("OTHER", load("TCPL00000001").getServiceName());
	}

	@Test
	public void unknownTrxCdIsNotRegistered() {
		try {
			load("TCPL99999999");
			fail();
		} catch (DefaultRuntimeException e) {
			// An unregistered code raises DefaultRuntimeException with BXME31000 instead of
			// returning empty parameters.
			assertEquals("BXME31000", e.getMessageCode());
		}
	}
}
