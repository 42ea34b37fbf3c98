/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.instance.NestedRuntimeException;

/**
 * 전문 이미지를 기록하지 못한 경우.
 */
public class CannotCreateImageLoggingException extends NestedRuntimeException {

	private static final long serialVersionUID = 1L;

	public CannotCreateImageLoggingException(String message) {
		super(message, null);
	}

	public CannotCreateImageLoggingException(String message, Throwable cause) {
		super(message, cause);
	}
}
