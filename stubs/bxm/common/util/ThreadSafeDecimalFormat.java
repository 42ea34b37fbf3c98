/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

import java.text.DecimalFormat;

/**
 * 스레드마다 DecimalFormat 을 따로 두는 숫자 형식기.
 */
public class ThreadSafeDecimalFormat {

	private final ThreadLocal<DecimalFormat> format;

	public ThreadSafeDecimalFormat(final String pattern) {
		this.format = new ThreadLocal<DecimalFormat>() {
			@Override
			protected DecimalFormat initialValue() {
				return new DecimalFormat(pattern);
			}
		};
	}

	public String format(long number) {
		return format.get().format(number);
	}
}
