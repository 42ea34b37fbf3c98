/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util.task;

import bxm.common.util.concurrent.ResourceTimedOutException;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 작업자 수와 대기열 크기가 정해진 실행기. 실행중인 작업과 대기중인 작업의 합이 (작업자 수 + 대기열 크기)를 넘으면
 * execute 는 자리가 날 때까지 기다린다.
 */
public class ManagedAsyncTaskExecutor implements AsyncTaskExecutor {

	private final String name;
	private final ThreadPoolExecutor pool;
	private final Semaphore room;

	private ManagedAsyncTaskExecutor(String name, ThreadPoolExecutor pool, int capacity) {
		this.name = name;
		this.pool = pool;
		this.room = new Semaphore(capacity, true);
	}

	/**
	 * @param name 실행기 이름 (작업자 스레드 이름의 앞부분)
	 * @param workerPoolSize 작업자 스레드 수
	 * @param queueSize 대기열 크기
	 * @param keepAliveMillis 일이 없는 작업자가 끝나기까지의 시간
	 * @param minIdleWorkers 일이 없어도 남겨 둘 작업자 수 (0 이면 keepAliveMillis 뒤에 모두 끝난다)
	 * @param threadFactory 작업자 스레드를 만드는 팩토리 (null 이면 이름 붙인 데몬 스레드)
	 */
	public static ManagedAsyncTaskExecutor queuedConcurrentExecutor(final String name, int workerPoolSize, int queueSize,
			long keepAliveMillis, int minIdleWorkers, ThreadFactory threadFactory) {
		if (threadFactory == null) {
			final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
			final AtomicInteger count = new AtomicInteger();
			threadFactory = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = defaultFactory.newThread(r);
					thread.setName(name + "-" + count.incrementAndGet());
					thread.setDaemon(true);
					return thread;
				}
			};
		}
		ThreadPoolExecutor pool = new ThreadPoolExecutor(workerPoolSize, workerPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
		pool.allowCoreThreadTimeOut(minIdleWorkers == 0);
		return new ManagedAsyncTaskExecutor(name, pool, workerPoolSize + queueSize);
	}

	public void execute(final Runnable task, long timeout) throws ResourceTimedOutException {
		try {
			if (!room.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
				throw new ResourceTimedOutException("executor [" + name + "] has no room for " + timeout + " ms.", null);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ResourceTimedOutException("executor [" + name + "] is interrupted while waiting for room.", e);
		}
		pool.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					room.release();
				}
			}
		});
	}
}
