/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 연동거래 제어(LINK_TRX_TYPE_CD) 실행기. 연계 호출에 쓸 인터셉터를 가진다.
 */
public abstract class GenericServiceLinkExecutor {

	private static volatile ServiceExecutorInterceptor interceptor;

	public static void setServiceExecutorInterceptor(ServiceExecutorInterceptor serviceExecutorInterceptor) {
		interceptor = serviceExecutorInterceptor;
	}
}
