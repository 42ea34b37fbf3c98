/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container.support;

import bxm.container.ApplicationContainer;
import bxm.container.ApplicationContainerLoader;

/**
 * 현재 컨테이너 조회.
 */
public abstract class ApplicationContainerUtils {

	public static ApplicationContainer getApplicationContainer() {
		return ApplicationContainerLoader.getCurrentApplicationContainer();
	}
}
