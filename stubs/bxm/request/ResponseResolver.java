/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.request.support.IOmmFieldType;

import java.io.OutputStream;
import java.util.Map;

/**
 * 처리 결과를 응답 전문으로 쓴다.
 */
public interface ResponseResolver {

	void resolveFldResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String encoding) throws Exception;

	void resolveSerializedObjectResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception;

	void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String charSet) throws Exception;

	void setHeaderFieldProperties(Map<String, IOmmFieldType> props);
}
