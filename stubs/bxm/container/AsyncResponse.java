/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.common.util.concurrent.ResourceTimedOutException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 비동기 연계 호출의 결과.
 */
public class AsyncResponse<S> {

	private final Future<S> future;

	AsyncResponse(Future<S> future) {
		this.future = future;
	}

	/** 결과를 기다린다. 서비스가 던진 예외는 그대로 다시 던진다. */
	public S get(long timeoutMillis) throws Throwable {
		try {
			return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			throw e.getCause();
		} catch (TimeoutException e) {
			throw new ResourceTimedOutException("async service response is timed out.", e);
		}
	}
}
