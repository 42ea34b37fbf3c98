/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.container.ApplicationContainer;

import java.io.InputStream;

/**
 * 요청 전문을 헤더와 입력 객체로 해석한다.
 */
public interface RequestResolver {

	ResolvedRequest resolveFldRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception;

	ResolvedRequest resolveSerializedObjectRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception;

	ResolvedRequest resolveXmlRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception;
}
