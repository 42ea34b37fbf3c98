/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util.task;

import bxm.common.util.concurrent.ResourceTimedOutException;

/**
 * 작업을 다른 스레드에서 실행하는 실행기.
 */
public interface AsyncTaskExecutor {

	/**
	 * 작업을 맡긴다. 자리가 날 때까지 timeout 밀리초 기다리고, 그 안에 자리가 나지 않으면 ResourceTimedOutException.
	 */
	void execute(Runnable task, long timeout) throws ResourceTimedOutException;
}
