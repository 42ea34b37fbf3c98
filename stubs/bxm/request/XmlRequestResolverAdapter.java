/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.container.ApplicationContainer;

import java.io.InputStream;

/**
 * XML 요청만 해석하는 RequestResolver 의 기반 클래스.
 */
public abstract class XmlRequestResolverAdapter implements RequestResolver {

	public ResolvedRequest resolveFldRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		throw new UnsupportedOperationException("Not supported by xml resolver");
	}

	public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		throw new UnsupportedOperationException("Not supported by xml resolver");
	}
}
