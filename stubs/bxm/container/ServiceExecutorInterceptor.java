/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.common.Context;
import bxm.instance.context.control.ControlParameters;
import bxm.request.ContextHeader;

/**
 * 서비스 실행기와 서비스 연계 호출의 전후에 불린다.
 */
public interface ServiceExecutorInterceptor {

	void beforeExecution(ContextHeader callerHeader, ContextHeader calleeHeader, ServiceLinkParameter linkParam,
			ControlParameters calleeControlParameter, Context calleeTraceContext);

	void afterExecution(ContextHeader callerHeader, ContextHeader calleeHeader, ServiceLinkParameter linkParam);

	void postProcessAfterCreationContext(ContextHeader header, Context traceContext);
}
