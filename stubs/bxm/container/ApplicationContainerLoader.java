/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 현재 프로세스의 컨테이너.
 */
public abstract class ApplicationContainerLoader {

	private static volatile ApplicationContainer current;

	public static ApplicationContainer getCurrentApplicationContainer() {
		return current;
	}

	static void setCurrentApplicationContainer(ApplicationContainer container) {
		current = container;
	}
}
