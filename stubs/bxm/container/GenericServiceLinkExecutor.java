/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.LinkCheckProcessor;
import bxm.LinkMainControlProcessor;
import bxm.LinkMainOutputCheckProcessor;
import bxm.common.util.StringUtils;
import bxm.omm.root.IOmmObject;
import bxm.request.ResolvedRequest;
import bxm.service.ServiceOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 연동거래 제어(LINK_TRX_TYPE_CD) 실행기. 요청 거래의 제어 클래스(LINK_CTRL_FQN)를 만들고,
 * 그 클래스가 구현한 처리기 유형에 따라 오퍼레이션 실행을 감싼다.
 * <pre>
 * LinkMainControlProcessor     : preLink 가 돌려준 거래코드를 요청 거래의 연계 호출로 실행한다.
 * LinkCheckProcessor           : preHandle (false 면 실행하지 않는다), 실행 후 postHandle, 끝에 afterCompletion.
 * LinkMainOutputCheckProcessor : 실행 후 postLink 가 돌려준 출력이 있으면 그것으로 응답한다.
 * </pre>
 */
public abstract class GenericServiceLinkExecutor {

	private static Logger logger = LoggerFactory.getLogger(GenericServiceLinkExecutor.class);

	private static volatile ServiceExecutorInterceptor interceptor;

	public static void setServiceExecutorInterceptor(ServiceExecutorInterceptor serviceExecutorInterceptor) {
		interceptor = serviceExecutorInterceptor;
	}

	/** 요청에 연동거래 제어 클래스가 있으면 그 인스턴스, 없으면 null */
	static Object newLinkControl(ResolvedRequest request) throws Exception {
		if (!StringUtils.hasText(request.linkCtrlFqn)) {
			return null;
		}
		logger.debug("link transaction type [{}], control class [{}]", request.linkTrxTypeCd, request.linkCtrlFqn);
		return request.application.getClassLoaderRef().getClassLoader().loadClass(request.linkCtrlFqn.trim()).newInstance();
	}

	static Object invoke(Object linkControl, ServiceOperation operation, Object input) throws Throwable {
		IOmmObject requestData = (IOmmObject) input;
		if (linkControl instanceof LinkMainControlProcessor) {
			String trxCd = ((LinkMainControlProcessor) linkControl).preLink(requestData);
			logger.debug("link main control [{}] runs trxCd [{}]", linkControl.getClass().getName(), trxCd);
			return GenericServiceExecutor.prepareLink(trxCd, input, ServiceLinkParameter.CallType.SYNC, interceptor, true).call();
		}
		if (linkControl instanceof LinkCheckProcessor) {
			LinkCheckProcessor check = (LinkCheckProcessor) linkControl;
			if (!check.preHandle(requestData)) {
				throw new IllegalStateException("link check [" + linkControl.getClass().getName() + "] refused the service.");
			}
			Object output = null;
			Exception error = null;
			try {
				output = operation.invoke(input);
				check.postHandle(requestData, (IOmmObject) output);
				return output;
			} catch (Exception e) {
				error = e;
				throw e;
			} finally {
				check.afterCompletion(requestData, (IOmmObject) output, error);
			}
		}
		if (linkControl instanceof LinkMainOutputCheckProcessor) {
			Object output = null;
			Exception error = null;
			try {
				output = operation.invoke(input);
			} catch (Exception e) {
				error = e;
			}
			IOmmObject replaced = ((LinkMainOutputCheckProcessor) linkControl).postLink((IOmmObject) output, error);
			if (replaced != null) {
				return replaced;
			}
			if (error != null) {
				throw error;
			}
			return output;
		}
		throw new IllegalStateException("link control class [" + linkControl.getClass().getName() + "] is not a link processor.");
	}
}
