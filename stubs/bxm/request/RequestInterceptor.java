/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import java.io.OutputStream;

import javax.sql.DataSource;

/**
 * 엔드포인트 처리 단계마다 불린다.
 */
public interface RequestInterceptor {

	/** true 이면 응답이 이미 쓰였으므로 처리를 멈춘다. */
	boolean afterResolvingRequest(ResponseResolver responseResolver, OutputStream outStream, EndpointMessageType messageType, String encoding, ResolvedRequest request) throws Throwable;

	void preProcess(ResolvedRequest request) throws Exception;

	void postProcess(ResolvedRequest request, ResolvedResponse response) throws Exception;

	void beforeResolvingResponse(ResolvedRequest request, ResolvedResponse response, Throwable th, DataSource datasource) throws Exception;

	void afterCompletion(ResolvedRequest request, ResolvedResponse response, Throwable th) throws Exception;

	void setResponseHeaderData(ResolvedResponse response);
}
