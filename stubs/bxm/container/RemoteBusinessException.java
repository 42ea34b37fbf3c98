/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.request.EndpointResult;

/**
 * 원격 서비스 호출 실패.
 */
public class RemoteBusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	/** result: 호출 결과 코드 (원격 호출 실패는 RETURN_PLATFORM_ERROR) */
	public RemoteBusinessException(EndpointResult result, String message, Throwable cause) {
		super(message, cause);
	}
}
