/*
 * Tests DefaultServiceExecutorInterceptor around a linked call from a caller header to a callee
 * header. beforeExecution refuses a call to the caller's own transaction code unless the link
 * parameter's flag is true. For an accepted call, it fills the callee's system common with depth,
 * sequences and origin GUID, and sets the callee trace context GUID to the origin. afterExecution
 * copies the callee's link sequence and GUID back into the caller, so sequences keep counting
 * across nested calls. The caller helper builds the three data container entries that these checks
 * rely on.
 */
package bxm.dft.service;

import static bxm.dft.defs.CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_SVC_PARAM;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_SYSTEM_COMM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.container.ServiceLinkParameter;
import bxm.container.ServiceTraceContextImpl;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultMtrxControlParameterImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;

import org.junit.Test;

/**
 * 연계 호출 규칙: 재귀 호출 거절, 피호출의 연계 순번/깊이/GUID, 호출 후 되돌려 받는 순번과 GUID.
 */
public class DefaultServiceExecutorInterceptorTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own
	 * interceptor.
	 */
	private final DefaultServiceExecutorInterceptor interceptor = new DefaultServiceExecutorInterceptor();

	private static DefaultControlParametersImpl params(String trxCd) {
		DefaultControlParametersImpl params = new DefaultControlParametersImpl();
		params.setTrxCd(trxCd);
		return params;
	}

	private static DefaultSystemHeader caller(String trxCd) {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setGuid("GUID-CALLER");
		header.setTrxCd(trxCd);
		DefaultSystemCommonImpl systemCommon = new DefaultSystemCommonImpl();
		// The origin GUID differs from the caller's own GUID, so the tests can tell which one the
		// callee inherits.
		systemCommon.setOrgnGlobId("GUID-ORIGIN");
		header.getDataContainer().put(BXM_SYSTEM_COMM, systemCommon);
		header.getDataContainer().put(BXM_SVC_PARAM, params(trxCd));
		header.getDataContainer().put(BXM_MTRX_CTRL_PARAM, new DefaultMtrxControlParameterImpl());
		return header;
	}

	private static DefaultSystemCommonImpl systemCommon(DefaultSystemHeader header) {
		return (DefaultSystemCommonImpl) header.getDataContainer().get(BXM_SYSTEM_COMM);
	}

	@Test
	public void selfCallIsRefusedUnlessStartedByLinkControl() {
		DefaultSystemHeader caller = caller("TRXA00000001");
		try {
			// The same code as the caller with the flag false is refused with BXME30000.
			interceptor.beforeExecution(caller, new DefaultSystemHeader(), new ServiceLinkParameter("TRXA00000001",
					ServiceLinkParameter.CallType.SYNC, false), params("TRXA00000001"), null);
			fail();
		} catch (DefaultRuntimeException e) {
			assertEquals("BXME30000", e.getMessageCode());
			// The refused call leaves the caller's link sequence at 0.
			assertEquals(0, systemCommon(caller).getLinkCallSeq());
		}
		DefaultSystemHeader callee = new DefaultSystemHeader();
		// With the flag true, the same self-call is accepted.
		interceptor.beforeExecution(caller, callee, new ServiceLinkParameter("TRXA00000001", ServiceLinkParameter.CallType.SYNC, true),
				params("TRXA00000001"), null);
		assertEquals(1, systemCommon(callee).getLinkCallDepth());
	}

	@Test
	public void calleeGetsNextSequenceAndOriginGuidAndCallerTakesBackNestedSequence() {
		DefaultSystemHeader caller = caller("TRXA00000001");
		DefaultSystemHeader callee = new DefaultSystemHeader();
		ServiceTraceContextImpl calleeContext = new ServiceTraceContextImpl("GUID-CALLEE", "node1", "SVCB", "DEV", null);
		ServiceLinkParameter linkParam = new ServiceLinkParameter("TRXB00000001", ServiceLinkParameter.CallType.ASYNC_WAIT, false);
		// The callee trace context starts with its own GUID, which beforeExecution replaces.
		interceptor.beforeExecution(caller, callee, linkParam, params("TRXB00000001"), calleeContext);

		DefaultSystemCommonImpl calleeCommon = systemCommon(callee);
		assertEquals("TRXB00000001", callee.getTrxCd());
		assertEquals("GUID-ORIGIN", calleeContext.getGUID());
		// After one call from a fresh caller, the callee has depth 1, origin sequence 1 and log
		// sequence 1, and the caller's link sequence has moved from 0 to 1.
		assertEquals("1|1|1|1", calleeCommon.getLinkCallDepth() + "|" + calleeCommon.getOrgnLinkCallSeq() + "|" + calleeCommon.getLogCallSeq()
				+ "|" + systemCommon(caller).getLinkCallSeq());
		assertEquals("GUID-ORIGIN", calleeCommon.getOrgnGlobId());

		// 피호출이 두 번 더 연계 호출했다.
		calleeCommon.setLinkCallSeq(3);
		// The callee's GUID is changed before control returns to the caller.
		callee.setGuid("GUID-NESTED");
		interceptor.afterExecution(caller, callee, linkParam);
		// The caller takes the callee's sequence 3 instead of keeping its own 1, so its next link
		// call continues from there.
		assertEquals(3, systemCommon(caller).getLinkCallSeq());
		assertEquals("GUID-NESTED", caller.getGuid());
	}
}
