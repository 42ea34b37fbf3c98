/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util.concurrent;

import bxm.instance.NestedRuntimeException;

/**
 * 제한 시간 안에 자원(작업 결과, 작업 큐)을 얻지 못한 경우.
 */
public class ResourceTimedOutException extends NestedRuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourceTimedOutException(String message, Throwable cause) {
		super(message, cause);
	}
}
