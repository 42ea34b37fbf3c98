/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 스레드마다 SimpleDateFormat 을 따로 두는 날짜 형식기.
 */
public class ThreadSafeSimpleDateFormat {

	/**
	 * 자주 쓰는 형식. yyyyMMddHHmmssTT 는 초 뒤에 1/100 초 두 자리를 붙인다.
	 */
	public enum Format {
		yyyyMMdd("yyyyMMdd"), yyyyMMddHHmmssTT("yyyyMMddHHmmss");

		private final ThreadSafeSimpleDateFormat format;

		private Format(String pattern) {
			this.format = new ThreadSafeSimpleDateFormat(pattern);
		}
	}

	private final ThreadLocal<SimpleDateFormat> format;

	public ThreadSafeSimpleDateFormat(final String pattern) {
		this.format = new ThreadLocal<SimpleDateFormat>() {
			@Override
			protected SimpleDateFormat initialValue() {
				return new SimpleDateFormat(pattern);
			}
		};
	}

	public String format(Date date) {
		return format.get().format(date);
	}

	public static String simpleFormatCurrentTime(Format fmt) {
		return simpleFormatCurrentTime(new Date(), fmt);
	}

	public static String simpleFormatCurrentTime(Date date, Format fmt) {
		String formatted = fmt.format.format(date);
		if (fmt == Format.yyyyMMddHHmmssTT) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			formatted += String.format("%02d", cal.get(Calendar.MILLISECOND) / 10);
		}
		return formatted;
	}
}
