/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

import java.util.UUID;

/**
 * 시스템 유틸리티.
 */
public abstract class SystemUtils {

	/**
	 * 새 거래추적ID (하이픈 없는 UUID, 32자)
	 */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
