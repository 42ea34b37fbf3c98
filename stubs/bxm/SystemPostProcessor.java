/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm;

import bxm.common.Context;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;

public interface SystemPostProcessor {

	void postProcess(Context traceContext, ContextHeader header, IOmmObject requestData, IOmmObject responseData) throws Exception;

	void onException(Context traceContext, ContextHeader header, IOmmObject requestData, IOmmObject responseData, Throwable ex);
}
