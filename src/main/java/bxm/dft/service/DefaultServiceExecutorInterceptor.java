/*
 * Handles an internal link call from one service to another. Before the callee runs, it rejects a
 * link call back to the caller's own transaction code and puts the caller's original global id on
 * the callee trace context. It then raises the caller's link call sequence and fills the callee
 * header with clones of the caller's system common data, matrix control parameter and messages.
 * After the callee returns, it writes the callee's global id, link call sequence, messages, branch
 * number and user id back onto the caller. afterExecution asserts a SYSTEM_COMM entry in the
 * callee container, which setCalleeDataContainerBeforeExecution puts there. A separate hook turns
 * before-image logging on for a new trace context only when the business date reports a date
 * change.
 */
package bxm.dft.service;

import bxm.common.Context;
import bxm.common.util.StringUtils;
import bxm.container.ServiceExecutorInterceptor;
import bxm.container.ServiceLinkParameter;
import bxm.container.ServiceTraceContextImpl;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.util.DefaultAssert;
import bxm.dft.context.DefaultMessage;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultMtrxControlParameterImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.context.impl.DefaultTrxLogImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.instance.context.control.ControlParameters;
import bxm.request.ContextHeader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BXM Default ServiceExecutorInterceptor 구현
 * 
 */
public class DefaultServiceExecutorInterceptor implements ServiceExecutorInterceptor {
	private Logger logger = LoggerFactory.getLogger(DefaultServiceExecutorInterceptor.class);
	
	@Override
	public void beforeExecution(ContextHeader callerHeader, ContextHeader calleeHeader, ServiceLinkParameter linkParam,
			ControlParameters calleeControlParameter, Context calleeTraceContext) {
		// Validation runs first, so a rejected call throws before any caller or callee state is
		// changed; every header here must be a DefaultSystemHeader or the casts fail.
		validateCondition((DefaultSystemHeader) callerHeader, linkParam);
		
		ServiceTraceContextImpl calleeContext = null;
		// A null or differently typed trace context leaves calleeContext null, so the GUID step is
		// skipped instead of failing.
		if (calleeTraceContext instanceof ServiceTraceContextImpl)
			calleeContext = (ServiceTraceContextImpl) calleeTraceContext;
		
		// 1. Caller 의 Header Context 에서 GUID 설정(기존 GUID 사용)
		// orgGlobId 가 없으면 uuid 로 설정해준다.
		// orgGlobId 가 전달되면 해당 값으로 설정해준다.
		DefaultSystemCommonImpl callerSystemCommon = (DefaultSystemCommonImpl) callerHeader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		// The callee header's uuid is only a fallback: if the caller's orgnGlobId has text it
		// wins, so every hop of a link chain carries the same original id.
		String orgGlobId = calleeHeader.getUuid();
		if (callerSystemCommon != null && StringUtils.hasText(callerSystemCommon.getOrgnGlobId())) {
			orgGlobId = callerSystemCommon.getOrgnGlobId();
		}
		logger.debug("header guid : {}, orgGlobId : {}, calleeTraceContext.guid : {}", calleeHeader.getUuid(), orgGlobId,
				calleeTraceContext == null ? null : calleeTraceContext.getGUID());
		if (calleeContext != null)
			calleeContext.setGUID(orgGlobId);
		
		// 내부 링크일 경우 데이터 셋팅만 진행한다. merge는 호출 후 진행한다.
		setCallerDataContainerBeforeExecution((DefaultSystemHeader) callerHeader, (DefaultSystemHeader) calleeHeader, linkParam,
				(DefaultControlParametersImpl) calleeControlParameter);
		// The caller step must run before this one, because the callee clones the caller's already
		// raised sequence; for example, caller linkCallSeq 2 becomes 3, and the callee's
		// linkCallSeq, orgnLinkCallSeq and logCallSeq all start at 3.
		setCalleeDataContainerBeforeExecution((DefaultSystemHeader) callerHeader, (DefaultSystemHeader) calleeHeader, linkParam,
				(DefaultControlParametersImpl) calleeControlParameter);
	}

	/**
	 * 재귀 링크 호출 검증 로직
	 * 
	 * @param systemHeader
	 * @param linkParam
	 */
	private void validateCondition(DefaultSystemHeader systemHeader, ServiceLinkParameter linkParam) {
		DefaultControlParametersImpl ctrlParam = (DefaultControlParametersImpl) systemHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SVC_PARAM);
		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) systemHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		// Only the presence of the caller's SYSTEM_COMM is asserted here; its value is not read
		// further in this method.
		DefaultAssert.notNull(systemCommon, "SYSTEM_COMMON");

		String errMsg = null;

		// 재귀호출은 불가능 - 링크호출에만 해당
		if (!linkParam.isLinkTrx() && ctrlParam.getTrxCd().equals(linkParam.getTrxCd())) {
			// This applies only when isLinkTrx() is false; a callee transaction code equal to the
			// caller's then fails with BXME30000.
			errMsg = String.format("recusive ServiceExcutor Call(link call) detected! caller [%s], callee [%s]", ctrlParam.getTrxCd(),
					linkParam.getTrxCd());
			throw new DefaultRuntimeException("BXME30000", errMsg);
		}
	}

	/**
	 * Caller Context Merge -Before Execution
	 * 
	 * @param callerHeader
	 * @param calleeHeader
	 * @param linkParam
	 * @param calleeCntlParam
	 */
	private void setCallerDataContainerBeforeExecution(DefaultSystemHeader callerHeader, DefaultSystemHeader calleeHeader,
			ServiceLinkParameter linkParam, DefaultControlParametersImpl calleeCntlParam) {
		DefaultSystemCommonImpl callerSystemCommon = (DefaultSystemCommonImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		DefaultControlParametersImpl callerCntlParam = (DefaultControlParametersImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SVC_PARAM);

		// The link call sequence below is raised on the caller's own SYSTEM_COMM object in place,
		// before setCalleeDataContainerBeforeExecution clones that object.
		logger.info("[INTERNAL LINK] caller trxCd [{}], callee trxCd [{}], SyncType [{}], globalId [{}]", callerCntlParam.getTrxCd(),
				calleeCntlParam.getTrxCd(), linkParam.getCallType(), callerHeader.getGuid());

		// 링크 호출 시 link call seq 증가

		callerSystemCommon.setLinkCallSeq(callerSystemCommon.getLinkCallSeq() + 1);

	}

	/**
	 * Callee Context merge - Before execution
	 * 
	 * @param callerHeader
	 * @param calleeHeader
	 * @param linkParam
	 * @param calleeCntlParam
	 */
	private void setCalleeDataContainerBeforeExecution(DefaultSystemHeader callerHeader, DefaultSystemHeader calleeHeader,
			ServiceLinkParameter linkParam, DefaultControlParametersImpl calleeCntlParam) {
		DefaultSystemCommonImpl callerSystemCommon = (DefaultSystemCommonImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		DefaultControlParametersImpl callerCntlParam = (DefaultControlParametersImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SVC_PARAM);

		// Caller -> Callee로 SYSTEM_COMM 전달
		DefaultSystemCommonImpl calleeSystemCommon = callerSystemCommon.clone();

		// 1. calle header에 SYSTEM_COMM 전달
		calleeSystemCommon.setOrgnLinkCallSeq(calleeSystemCommon.getLinkCallSeq());
		// Depth grows by one per hop, so a caller at depth 0 gives a callee at depth 1.
		calleeSystemCommon.setLinkCallDepth(calleeSystemCommon.getLinkCallDepth() + 1);
		calleeSystemCommon.setLogCallSeq(calleeSystemCommon.getLinkCallSeq());

		// The caller's service name is saved before setServiceName replaces it with the callee's
		// own name.
		calleeSystemCommon.setCallerServiceName(callerCntlParam.getServiceName());

		// Caller 정보중 Application, Service명만 제외하고 모두 전달한다
		calleeSystemCommon.setApplicationName(calleeCntlParam.getApplicationName());
		// Only the application, service and operation names come from the callee control
		// parameter; all other fields keep the caller's cloned values.
		calleeSystemCommon.setServiceName(calleeCntlParam.getServiceName());
		calleeSystemCommon.setOperationName(calleeCntlParam.getOperationName());

		// The callee receives the clone rather than the caller's object; values flow back to the
		// caller only through setCallerDataContainerAfterExecution.
		calleeHeader.getDataContainer().put(CommDataContainerDefinitions.BXM_SYSTEM_COMM, calleeSystemCommon);

		logger.debug("Caller SYSTEM_COMMON [{}]", callerSystemCommon);
		logger.debug("Callee SYSTEM_COMMON [{}]", calleeSystemCommon);

		// 2. calleeHeader에 request control parameter 전달
		DefaultMtrxControlParameterImpl callerMtrxCntlParam = (DefaultMtrxControlParameterImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);
		// The callee gets its own clone of the caller's matrix control parameter.
		calleeHeader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, callerMtrxCntlParam.clone());

		logger.debug("Callee BXM_MTRX_CNTL_PARAM [{}]", calleeHeader.getDataContainer().get(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM));

		// 3. Control Parameter Trx code 변경
		calleeHeader.setTrxCd(linkParam.getTrxCd());
		// The transaction code comes from the link parameter, while the message code is inherited
		// from the caller.
		calleeHeader.setMessageCode(callerHeader.getMessageCode());

		// 4. Message 복사
		for (int i = 0; i < callerHeader.getMsgCnt(); i++) {
			try {
				// Cloned messages are appended to whatever the callee list already holds; if one
				// clone fails, the call is logged and rethrown as UnsupportedOperationException,
				// leaving the earlier copies in place.
				calleeHeader.getMsgs().add(callerHeader.getMsgs().get(i).clone());
			} catch (CloneNotSupportedException e) {
				logger.warn("Cannot copy message from caller to callee before service execution. caller message [{}]",
						callerHeader.getMsgs().get(i), e);
				throw new UnsupportedOperationException(e);
			}
		}

		// 5. Callee DataContainer 에 BXM_BIZ_DATE 셋팅
		calleeHeader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE,
				callerHeader.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE));

		// The callee's own control parameter is stored in the callee container under
		// BXM_SVC_PARAM.
		calleeHeader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, calleeCntlParam);

		logger.info("");
	}

	@Override
	public void afterExecution(ContextHeader callerHeader, ContextHeader calleeHeader, ServiceLinkParameter linkParam) {
		// Only the caller overwrite is done after execution; nothing in the callee header is
		// changed here.
		setCallerDataContainerAfterExecution((DefaultSystemHeader) callerHeader, (DefaultSystemHeader) calleeHeader, linkParam);

	}

	/**
	 * Caller용 context overwrite - After execution
	 * 
	 * @param callerHeader
	 * @param calleeHeader
	 * @param calleeLinkParam
	 */
	private void setCallerDataContainerAfterExecution(DefaultSystemHeader callerHeader, DefaultSystemHeader calleeHeader, ServiceLinkParameter calleeLinkParam) {
		// 1. Caller, Callee SYSTEM_COMMON 조회
		DefaultSystemCommonImpl callerSystemCommon = (DefaultSystemCommonImpl) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		// Both SYSTEM_COMM entries are asserted because every later step reads from them.
		DefaultSystemCommonImpl calleeSystemCommon = (DefaultSystemCommonImpl) calleeHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SYSTEM_COMM);

		DefaultAssert.notNull(callerSystemCommon, "Caller SYSTEM_COMMON");
		DefaultAssert.notNull(calleeSystemCommon, "Callee SYSTEM_COMMON");

		logger.debug("Caller linkCallDepth [{}], Callee linkCallDepth [{}]", callerSystemCommon.getLinkCallDepth(),
				calleeSystemCommon.getLinkCallDepth());

		// 2. Global ID 복사
		callerHeader.setGuid(calleeHeader.getGuid());

		// The caller takes over the callee's final sequence, so link calls made inside the callee
		// keep counting; for example, caller at 3 and a callee that made two more calls leaves the
		// caller at 5.
		callerSystemCommon.setLinkCallSeq(calleeSystemCommon.getLinkCallSeq());

		// 3. callee 메시지를 caller 의 BXM_SVC_EXEC_MSG 에 복사
		@SuppressWarnings("unchecked")
		List<DefaultMessage> calleeMsgList = (List<DefaultMessage>) callerHeader.getDataContainer().get(
				CommDataContainerDefinitions.BXM_SVC_EXEC_MSG);
		// Callee messages are copied only when the caller container already holds a
		// BXM_SVC_EXEC_MSG list; otherwise they are not copied back. The list is appended to, so
		// it builds up across repeated link calls.
		if (calleeMsgList != null) {
			List<DefaultMessage> rMessages = calleeHeader.getMsgs();
			for (int i = 0; i < rMessages.size(); i++) {
				DefaultMessage rMessage = rMessages.get(i);

				try {
					calleeMsgList.add(rMessage.clone());
				} catch (CloneNotSupportedException e) {
					throw new UnsupportedOperationException(e);
				}
			}

			// The size and entries logged include messages from earlier link calls, not only from
			// this callee.
			logger.debug("callee msg size : {}", calleeMsgList.size());
			for (DefaultMessage calleeMsg : calleeMsgList) {
				logger.debug("callee msg : {}", calleeMsg);
			}
		}

		// 4. callee 의 transaction branch id 및 userId를 caller 로 복사
		callerHeader.setTrxBranchNo(calleeHeader.getTrxBranchNo());
		
		// The transaction log entry is optional; when it exists, its branch number is kept in step
		// with the header.
		DefaultTrxLogImpl callerAppLogHead = (DefaultTrxLogImpl) callerHeader.getDataContainer().get(CommDataContainerDefinitions.BXM_TRX_LOG);
		if (callerAppLogHead != null)
			callerAppLogHead.setTrxBranchNo(calleeHeader.getTrxBranchNo());

		// The caller adopts the callee's user id, so any change the callee made is visible to the
		// caller afterwards.
		callerHeader.setUserId(calleeHeader.getUserId());
		
		logger.debug("Caller SYSTEM_COMMON [{}]", callerSystemCommon);
		logger.debug("Callee SYSTEM_COMMON [{}]", calleeSystemCommon);
	}

	@Override
	public void postProcessAfterCreationContext(ContextHeader header, Context traceContext) {
		// Unlike beforeExecution, this cast is unchecked, so a trace context of another type
		// throws ClassCastException.
		ServiceTraceContextImpl systemTraceContext = (ServiceTraceContextImpl) traceContext;
		BusinessDate bxmDate = (BusinessDate) header.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE);
		// Logging is set explicitly in both branches, so a missing business date leaves
		// before-image logging off.
		if (bxmDate != null && bxmDate.isDateChange()) {
			systemTraceContext.setBeforeImageLogging(true);
		} else {
			systemTraceContext.setBeforeImageLogging(false);
		}
	}
}
