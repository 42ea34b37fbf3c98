/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request.support;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * 서비스 로그에 태그 붙은 줄을 남긴다. 태그 종류와 이름은 MDC 의 TAGTYPE, TAG 에 담겨 상세 로그로 넘어가고,
 * 줄은 호출한 클래스의 로거로 남는다 (위치 정보도 호출한 곳).
 */
public abstract class ServiceLogTagHelper {

	public static final String MDC_TAG_TYPE = "TAGTYPE";
	public static final String MDC_TAG = "TAG";

	private static final String FQCN = ServiceLogTagHelper.class.getName();

	public static void logTag(String tagType, String tagName, String message) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		Logger logger = Logger.getLogger(stack.length > 1 ? stack[1].getClassName() : FQCN);
		MDC.put(MDC_TAG_TYPE, tagType);
		MDC.put(MDC_TAG, tagName);
		try {
			logger.log(FQCN, Level.INFO, message, null);
		} finally {
			MDC.remove(MDC_TAG_TYPE);
			MDC.remove(MDC_TAG);
		}
	}
}
