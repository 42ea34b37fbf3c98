/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

/**
 * 문자열 유틸리티. 일반 기능은 Spring의 StringUtils에 위임한다.
 */
public abstract class StringUtils extends org.springframework.util.StringUtils {

	/**
	 * null 이 아니고 비어있지 않으며 모든 문자가 숫자인 경우 true.
	 */
	public static boolean isDigit(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
