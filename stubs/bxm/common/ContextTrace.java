/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common;

/**
 * 현재 스레드에서 실행중인 서비스의 추적 컨텍스트.
 */
public abstract class ContextTrace {

	private static final ThreadLocal<Context> current = new ThreadLocal<Context>();

	public static Context getCurrentContext() {
		return current.get();
	}

	/** 현재 스레드에서 실행중인 서비스의 컨텍스트, 서비스 밖에서는 null */
	public static Context getLocalContext() {
		return current.get();
	}

	public static void setCurrentContext(Context context) {
		if (context == null) {
			current.remove();
		} else {
			current.set(context);
		}
	}
}
