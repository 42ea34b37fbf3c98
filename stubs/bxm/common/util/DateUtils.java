/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 날짜 유틸리티. 날짜 문자열은 yyyyMMdd, 일시 문자열은 yyyyMMddHHmmss 이다.
 * 형식 번호: 1 = yyyy-MM-dd, 2 = yyyyMMdd.
 */
public abstract class DateUtils {

	private static final String[] FORMATS = { null, "yyyy-MM-dd", "yyyyMMdd" };

	private static SimpleDateFormat newFormat(int fmtType) {
		if (fmtType < 1 || fmtType >= FORMATS.length) {
			throw new IllegalArgumentException("unknown date format type [" + fmtType + "]");
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMATS[fmtType]);
		format.setLenient(false);
		return format;
	}

	public static String getCurrentDate(int fmtType) {
		return newFormat(fmtType).format(new Date());
	}

	public static boolean isValidDate(String date, int fmtType) {
		SimpleDateFormat format = newFormat(fmtType);
		if (date == null || date.length() != format.toPattern().length()) {
			return false;
		}
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isLeapYear(int year) {
		return new GregorianCalendar().isLeapYear(year);
	}

	public static String getDateDaysAfter(int days, int year, int month, int day) {
		Calendar cal = new GregorianCalendar(year, month - 1, day);
		cal.add(Calendar.DATE, days);
		return newFormat(2).format(cal.getTime());
	}

	public static String getDateDaysBefore(int days, int year, int month, int day) {
		return getDateDaysAfter(-days, year, month, day);
	}

	public static String getDateDaysAfter(int days, String date) {
		return getDateDaysAfter(days, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
				Integer.parseInt(date.substring(6, 8)));
	}

	public static String getDateDaysBefore(int days, String date) {
		return getDateDaysAfter(-days, date);
	}

	/**
	 * 요일 (1 = 일요일 ... 7 = 토요일).
	 */
	public static int getDayOfTheWeek(String date) {
		Calendar cal = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
				Integer.parseInt(date.substring(6, 8)));
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * from &lt;= dateTime &lt;= to (같은 길이의 숫자 문자열 비교).
	 */
	public static boolean isBetweenDateTime(String dateTime, String from, String to) {
		return dateTime.compareTo(from) >= 0 && dateTime.compareTo(to) <= 0;
	}
}
