/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.app.Application;

/**
 * 현재 스레드에서 실행중인 서비스의 애플리케이션.
 */
public abstract class ApplicationContextTrace {

	private static final ThreadLocal<Application> current = new ThreadLocal<Application>();

	public static Application getCurrentApplication() {
		return current.get();
	}

	static void setCurrentApplication(Application application) {
		if (application == null) {
			current.remove();
		} else {
			current.set(application);
		}
	}
}
