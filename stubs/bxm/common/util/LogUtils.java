/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 로그 MDC 항목과 전문(I/O) 로거, 시스템 로거.
 */
public abstract class LogUtils {

	private static final Logger ioMessageLogger = LoggerFactory.getLogger("bxm.iomessage");
	private static final Logger systemlogLogger = LoggerFactory.getLogger("bxm.systemlog");

	public static void putPidAtMDC(int pid) {
		MDC.put("pid", String.valueOf(pid));
	}

	public static void putGuidAtMDC(String guid) {
		MDC.put("guid", guid == null ? "" : guid.trim());
	}

	public static void putTrxCdAtMDC(String trxCd) {
		MDC.put("trxCd", trxCd == null ? "" : trxCd.trim());
	}

	public static void clearMDC() {
		MDC.clear();
	}

	public static Logger getIOMessageLogger() {
		return ioMessageLogger;
	}

	/**
	 * 전문 로거가 INFO 이상으로 켜져 있으면 전문을 남긴다.
	 */
	public static boolean isWritingIOMessage() {
		return ioMessageLogger.isInfoEnabled();
	}

	public static Logger getSystemlogLogger() {
		return systemlogLogger;
	}
}
