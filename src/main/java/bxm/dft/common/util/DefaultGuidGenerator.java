/*
 * Builds a transaction trace ID from the current time and random UUID hex.
 */
package bxm.dft.common.util;

import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.defs.MessageDefinitions;

import java.util.UUID;

/**
 * 거래추적ID(GUID) 생성
 * <br>
 * 생성시각(yyyyMMddHHmmssSSS, 17자리)과 임의값(16진수 23자리)으로 40자리 GUID를 만든다.
 *
 * @ClassName DefaultGuidGenerator
 */
public abstract class DefaultGuidGenerator {

	/**
	 * Shared by all threads through the thread-safe formatter and always yields 17 characters.
	 */
	private static final ThreadSafeSimpleDateFormat guidTimeForm = new ThreadSafeSimpleDateFormat("yyyyMMddHHmmssSSS");

	public static String generateInitialGuid() {
		String time = guidTimeForm.format(new java.util.Date());
		String random = UUID.randomUUID().toString().replace("-", "");
		// The 32 hex characters of the UUID are cut to LEN_GUID minus 17, so LEN_GUID must be
		// between 17 and 49. Example: a LEN_GUID of 40 keeps 23 hex characters.
		return time + random.substring(0, MessageDefinitions.LEN_GUID - time.length());
	}
}
