/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 현재 스레드의 엔드포인트 처리 문맥.
 */
public abstract class EndpointContextTrace {

	private static final ThreadLocal<EndpointContext> current = new ThreadLocal<EndpointContext>();

	public static void setEndpointContext(EndpointContext context) {
		current.set(context);
	}

	public static void removeEndpointContext() {
		current.remove();
	}
}
