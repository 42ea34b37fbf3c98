/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.container.ApplicationContainer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON 요청 해석과 응답 쓰기.
 */
public interface JsonMessageResolver {

	ResolvedRequest resolveJsonRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception;

	void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception;
}
