/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm;

import bxm.omm.root.IOmmObject;

/**
 * 연동거래 확인 처리기: 서비스 실행 전(false 면 실행하지 않는다)과 실행 후에 불린다.
 */
public interface LinkCheckProcessor {

	boolean preHandle(IOmmObject requestData) throws Exception;

	void postHandle(IOmmObject requestData, IOmmObject responseData) throws Exception;

	void afterCompletion(IOmmObject requestData, IOmmObject responseData, Exception ex) throws Exception;
}
