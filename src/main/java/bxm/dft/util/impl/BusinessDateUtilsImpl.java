/*
 * Computes calendar and business dates, using a BXM_CAL table keyed by year, month, day and domain
 * in which a DT_CD of "1" marks a business day. Each public static method fills the fields of a
 * private helper object, calls that helper's checkInputValidation, and then calls its calculation
 * method. getBusinessDate combines isHoliday, calcBusinessDate and getLastDate into one
 * BusinessDateImpl snapshot. calcDate works only with month and day arithmetic and never touches
 * the database; getLastDate reuses it to shift months before it reads the calendar. The caller
 * supplies the Connection; the code prepares, runs and closes a statement and result set for each
 * query, and never closes the connection itself.
 */
package bxm.dft.util.impl;

import bxm.common.util.DateUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.CalcDateOut;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static entry points and private helper classes; the logger is the only static state.
 * Dates are passed around as eight-digit year-month-day strings and split with substring.
 */
public abstract class BusinessDateUtilsImpl {
	private static Logger logger = LoggerFactory.getLogger(BusinessDateUtilsImpl.class);

	/**
	 * Holds one calcDate request. Exactly one of startDate or endDate must be all digits, and that
	 * choice sets the direction of the calculation.
	 */
	private static class CalcDateImpl {
		private Connection con;
		private int calcType; // 산일구분(1:중가산 2:중감산),
		private String startDate;// 시작일,
		private String endDate;// 종료일,
		private int monthCnt;// 개월수,
		private int dayCnt;// 일수,

		@Override
		public String toString() {
			return "CalcDateImpl [calcType=" + calcType + ", startDate=" + startDate + ", endDate=" + endDate
					+ ", monthCnt=" + monthCnt + ", dayCnt=" + dayCnt + "]";
		}

		/**
		 * The checks run in this order: calcType must be CALC_DATE_ONE or CALC_DATE_BOTH, exactly
		 * one date must be digits, the given date must pass DateUtils.isValidDate with format 2,
		 * and monthCnt and dayCnt must each be zero or more. The calc methods depend on these
		 * checks before they parse substrings.
		 */
		private void checkInputValidation() {
			// 0. 산일구분 체크
			if (calcType != CALC_DATE_ONE && calcType != CALC_DATE_BOTH) {
				String errMsg = String.format("invalid calc type error! [%d]", calcType);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 1. startDate, endDate 둘 모두 값을 가진 경우
			if (StringUtils.isDigit(startDate) && StringUtils.isDigit(endDate)) {
				String errMsg = String.format("invalid input begin date[%s], end date[%s]", startDate, endDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 1+. startDate, endDate 둘 모두 값이 없는 경우
			if (!StringUtils.isDigit(startDate) && !StringUtils.isDigit(endDate)) {
				throw new DefaultRuntimeException("BXME30000", "begin date and end date is NULL!");
			}

			// 2. startDate, endDate 둘 중, 하나가 값을 가진 경우,
			if (StringUtils.isDigit(startDate) && !DateUtils.isValidDate(startDate, 2)) {
				// 2.1. startDate 값에 대해 형식 체크
				String errMsg = String.format("input begin date[%s] is invalid date type error!", startDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			if (StringUtils.isDigit(endDate) && !DateUtils.isValidDate(endDate, 2)) {
				// 2.2. endDate 값에 대해 형식 체크
				String errMsg = String.format("input end date[%s] is invalid date type error!", endDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 3. 개월수에 대한 체크
			if (monthCnt < 0) {
				String errMsg = String.format("invalid month count error! [%d]", monthCnt);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 4. 일수에 대한 체크
			if (dayCnt < 0) {
				String errMsg = String.format("invalid date count error! [%d]", dayCnt);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

		}

		/**
		 * Counts back from endDate. It subtracts whole years (monthCnt / 12) and the remaining
		 * months (monthCnt % 12), clamps the day to the new month's length, and then moves dayCnt
		 * days earlier through DateUtils. Example: endDate 20240331 with monthCnt 1 gives 2024-02;
		 * the day 31 is clamped to 29 (a leap year), so the month step yields 2024-02-29 before
		 * the day shift.
		 */
		private CalcDateOut calcBegDate() {
			CalcDateOut output = new CalcDateOut();

			int year = Integer.parseInt(endDate.substring(0, 4));
			int mm = Integer.parseInt(endDate.substring(4, 6));
			int dd = Integer.parseInt(endDate.substring(6, 8));

			int mmCnt = monthCnt;
			int ddCnt = dayCnt;

			int mmLot = mmCnt / 12;
			int mmMod = mmCnt % 12;

			year -= mmLot;
			mm -= mmMod;

			// mm - mmMod lies between -10 and 12, so one borrow of a year is enough. Example:
			// March minus 5 months gives -2, which becomes October of the previous year.
			if (mm < 1) {
				year--;
				mm += 12;
			}

			int lastday = getLastDay(year, mm);
			if (lastday < 0) {
				throw new DefaultRuntimeException("BXME30000", "UNKNOWN INTERNAL ERROR");
			}

			// Clamping keeps a month-end start at month end. For example, day 31 going into April
			// becomes 30, so DateUtils never receives a day that does not exist.
			if (dd > lastday) {
				dd = lastday;
			}

			// The day shift runs after the month step and the clamp. Doing the day shift first
			// could land on a different month and change the clamped result.
			String calcDate = DateUtils.getDateDaysBefore(ddCnt, year, mm, dd);
			if (calcType == CALC_DATE_BOTH) {
				// 중복산입일 경우 ==> 종료일자도 시작일자와 함께 0000-00-01 B 일자 처리 필요
				calcDate = DateUtils.getDateDaysAfter(1, calcDate);
			}

			output.setEndDate(endDate);
			output.setBegDate(calcDate);

			return output;
		}

		/**
		 * Mirrors calcBegDate going forward from startDate. Example: 20240131 plus 1 month becomes
		 * 2024-02 with the day clamped to 29; CALC_DATE_BOTH then moves the result one day
		 * earlier, so both ends count inside the period.
		 */
		private CalcDateOut calcEndDate() {
			CalcDateOut output = new CalcDateOut();

			int year = Integer.parseInt(startDate.substring(0, 4));
			int mm = Integer.parseInt(startDate.substring(4, 6));
			int dd = Integer.parseInt(startDate.substring(6, 8));

			int mmCnt = monthCnt;
			int ddCnt = dayCnt;

			int mmLot = mmCnt / 12;
			int mmMod = mmCnt % 12;

			year += mmLot;
			mm += mmMod;

			// mm + mmMod is at most 23, so one carry into the next year is enough. Example:
			// November plus 3 gives 14, which becomes February of the next year.
			if (mm > 12) {
				year++;
				mm -= 12;
			}

			int lastday = getLastDay(year, mm);
			if (lastday < 0) {
				throw new DefaultRuntimeException("BXME30000", "UNKNOWN INTERNAL ERROR");
			}

			if (dd > lastday) {
				dd = lastday;
			}

			String calcDate = DateUtils.getDateDaysAfter(ddCnt, year, mm, dd);
			if (calcType == CALC_DATE_BOTH) {
				// 중복산입일 경우 ==> 시작일자도 종료일자와 함께 0000-00-01 B 일자 처리 필요
				calcDate = DateUtils.getDateDaysBefore(1, calcDate);
			}

			output.setBegDate(startDate);
			output.setEndDate(calcDate);

			return output;
		}

		/**
		 * Index 0 is a placeholder, so months 1 to 12 index the array directly. February is stored
		 * as 28, and getLastDay adds the leap day.
		 */
		private static final int[] mmDay = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		/**
		 * Returns -1 for a month outside 1 to 12, and both callers turn that into an internal
		 * error. February returns 29 when DateUtils.isLeapYear reports a leap year.
		 */
		private int getLastDay(int year, int mm) {
			int lastDay = -1;
			if (mm < 1 || 12 < mm) {
				return -1;
			}

			lastDay = mmDay[mm];

			if (mm == 2) {
				if (DateUtils.isLeapYear(year)) {
					lastDay++;
				}
			}

			return lastDay;
		}

	}

	/**
	 * Holds one calcBusinessDate request. It walks BXM_CAL for its domain month by month and
	 * counts down on rows with DT_CD "1" until the count reaches zero.
	 */
	private static class CalcBusinessDateImpl {
		private Connection con;
		private String domainId;
		private int calcType; // 산일구분(1:중가산 2:중감산),
		private String startDate;// 시작일,
		private String endDate;// 종료일,
		private int dayCnt;// 일수,

		@Override
		public String toString() {
			return "CalcBusinessDateImpl [calcType=" + calcType + ", startDate=" + startDate + ", endDate=" + endDate
					+ ", dayCnt=" + dayCnt + "]";
		}

		/**
		 * Applies the same type and exactly-one-date rules as CalcDateImpl, adds a year-range
		 * check, and requires dayCnt to be positive. calcBusinessDate adds one to dayCnt for
		 * CALC_DATE_ONE before calling this, so a caller's 0 passes for CALC_DATE_ONE but is
		 * rejected for CALC_DATE_BOTH.
		 */
		public void checkInputValidation() {
			// 0. 산일구분 체크
			if (calcType != CALC_DATE_ONE && calcType != CALC_DATE_BOTH) {
				String errMsg = String.format("invalid calc type error! [%d]", calcType);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 1. startDate, endDate 둘 모두 값을 가진 경우
			if (StringUtils.isDigit(startDate) && StringUtils.isDigit(endDate)) {
				String errMsg = String.format("invalid input begin_date[%s], end_date[%s]", startDate, endDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 1+. startDate, endDate 둘 모두 값이 없는 경우
			if (!StringUtils.isDigit(startDate) && !StringUtils.isDigit(endDate)) {
				throw new DefaultRuntimeException("BXME30000", "begin_date and end_date is NULL!");
			}

			// 2. startDate, endDate 둘 중, 하나가 값을 가진 경우,
			if (StringUtils.isDigit(startDate) && !DateUtils.isValidDate(startDate, 2)) {
				// 2.1. startDate 값에 대해 형식 체크
				String errMsg = String.format("input begin_date[%s] is invalid date type error!", startDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			if (StringUtils.isDigit(endDate) && !DateUtils.isValidDate(endDate, 2)) {
				// 2.2. endDate 값에 대해 형식 체크
				String errMsg = String.format("input end_date[%s] is invalid date type error!", endDate);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 3. 일자간 범위 체크: 19800101 ~ 20991231
			Calendar cal = Calendar.getInstance();
			// Both bounds are built on the same Calendar instance as the input dates. Calendar.set
			// leaves the millisecond field alone, so every compared Date carries the same
			// milliseconds.
			cal.set(1980, 1, 1, 0, 0, 0);
			Date minDate = cal.getTime();

			cal.set(2099, 12, 31, 0, 0, 0);
			Date maxDate = cal.getTime();

			/* 3.1. begin_date */
			String yearC = null;
			String monthC = null;
			String dayC = null;

			// The start date is compared only against the lower bound, and the end date further
			// down only against the upper bound.
			if (StringUtils.isDigit(startDate)) {
				yearC = startDate.substring(0, 4);
				monthC = startDate.substring(4, 6);
				dayC = startDate.substring(6, 8);

				int iYear = Integer.parseInt(yearC);
				int iMonth = Integer.parseInt(monthC);
				int iDay = Integer.parseInt(dayC);

				// The parsed fields go to cal.set in the same way the bounds did, so the input and
				// the bounds are built alike before compareTo.
				cal.set(iYear, iMonth, iDay, 0, 0, 0);

				Date dateBeginDate = cal.getTime();
				if (dateBeginDate.compareTo(minDate) < 0) {
					throw new DefaultRuntimeException("BXME30000",
							String.format("input beg_date[%s] must be between 19800101 to 20991231", startDate));
				}

			}

			/* 3.2. end_date */
			if (StringUtils.isDigit(endDate)) {
				yearC = endDate.substring(0, 4);
				monthC = endDate.substring(4, 6);
				dayC = endDate.substring(6, 8);

				int iYear = Integer.parseInt(yearC);
				int iMonth = Integer.parseInt(monthC);
				int iDay = Integer.parseInt(dayC);

				cal.set(iYear, iMonth, iDay, 0, 0, 0);

				Date dateEndDate = cal.getTime();
				if (dateEndDate.compareTo(maxDate) > 0) {
					throw new DefaultRuntimeException("BXME30000",
							String.format("input end_date[%s] must be between 19800101 to 20991231", endDate));
				}
			}

			// 4. 일수에 대한 체크
			if (dayCnt <= 0) {
				String errMsg = String.format("invalid date count error! [%d]", dayCnt);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

		}

		/**
		 * Forward walk. Each pass queries one month's days from iDay onward in ascending order and
		 * decrements the local count for each business-day row; the row that brings the count to
		 * zero is the end date. The start day itself is included by STD_DAY >= ?, which is why
		 * calcBusinessDate adds one for CALC_DATE_ONE. A month with no rows at all raises Data Not
		 * Found, so every month crossed needs calendar rows.
		 */
		private CalcDateOut calcEndDate() {
			CalcDateOut result = new CalcDateOut();

			String strYear = startDate.substring(0, 4);
			String strMonth = startDate.substring(4, 6);
			String strDay = startDate.substring(6, 8);

			int iYear = Integer.parseInt(strYear);
			int iMonth = Integer.parseInt(strMonth);
			int iDay = Integer.parseInt(strDay);

			// Counts down a local copy, so the helper's dayCnt field keeps the value it was set
			// to.
			int dayCnt = this.dayCnt;
			while (true) {
				PreparedStatement pstmt = null;
				ResultSet rset = null;

				String stdDay = null;
				String dtCd = null;

				try {
					pstmt = con.prepareStatement(SELECT_SQL_BXM_CAL_005);
					// Zero padding matters because every parameter is bound as a string. A text
					// comparison such as STD_DAY >= ? puts "09" before "10" only when both values
					// have two digits.
					pstmt.setString(1, String.format("%04d", iYear));
					pstmt.setString(2, String.format("%02d", iMonth));
					pstmt.setString(3, String.format("%02d", iDay));
					pstmt.setString(4, domainId);

					rset = pstmt.executeQuery();

					// An empty first result ends the walk with an error, while a month whose rows
					// are all non-business days simply moves on to the next month.
					if (rset.next()) {

						while (true) {
							stdDay = rset.getString(1);
							dtCd = rset.getString(2);
							logger.trace(
									"calcEndDate - loop - iYear [{}], iMonth [{}], iDay [{}], stdDay [{}], dtCd [{}], dayCnt [{}]]",
									iYear, iMonth, iDay, stdDay, dtCd, dayCnt);
							if ("1".equalsIgnoreCase(dtCd)) {
								dayCnt--;
								if (dayCnt <= 0) {
									result.setBegDate(startDate);
									// The end date is built from the current year and month plus
									// the STD_DAY text exactly as the table returns it.
									result.setEndDate(String.format("%04d%02d%2s", iYear, iMonth, stdDay));
									return result;
								}
							}
							// Reads through the rest of the month's rows. Running out of rows
							// drops to the month advance below.
							if (!rset.next()) {
								break;
							}
						}

						// The next month starts at day 1, so STD_DAY >= '01' returns the whole
						// month. Month 13 rolls over to January of the next year.
						iMonth++;
						iDay = 1;
						if (iMonth == 13) {
							iYear++;
							iMonth = 1;
						}

						// The finally block closes this month's statement and result set before
						// the next pass prepares new ones.
						continue;
					} else {
						String errMsg = String.format("Data Not Found Error : year [%s], month [%s], day [%s] ", strYear,
								strMonth, strDay);
						throw new DefaultRuntimeException("BXME30000", errMsg);
					}

				} catch (DefaultRuntimeException se) {
					// Not-found errors already carry the BXME30000 code and pass through
					// unchanged. Any other Throwable, such as an SQLException, is logged and
					// wrapped with its cause.
					throw se;
				} catch (Throwable th) {
					String errMsg = String.format("load BXM_CAL for [%s]is failed.", startDate);
					logger.error("Error Message : {}.", errMsg, th);
					throw new DefaultRuntimeException("BXME30000", errMsg, th);
				} finally {
					// Close failures are ignored so that they cannot replace the returned result
					// or the exception already in flight.
					if (rset != null)
						try {
							rset.close();
						} catch (Exception e) {
						}
					if (pstmt != null)
						try {
							pstmt.close();
						} catch (Exception e) {
						}
				}
			}
		}

		/**
		 * Backward walk, the mirror of calcEndDate. It takes days up to iDay in descending order,
		 * counts business-day rows, and sets the begin date at the row that reaches zero, while
		 * the end date stays as the given date. Example: for CALC_DATE_ONE with a count of 2 after
		 * adjustment, a business-day base counts as 1 and the previous business day gives 0.
		 */
		private CalcDateOut calcBegDate(String date) {
			CalcDateOut result = new CalcDateOut();

			// monthCnt =0:1개월, =1:2개월 ---> dayCnt --
			String strStartYear = date.substring(0, 4);
			String strStartMonth = date.substring(4, 6);
			String strStartDay = date.substring(6, 8);

			int iStartYear = Integer.parseInt(strStartYear);
			int iStartMonth = Integer.parseInt(strStartMonth);
			int iStartDay = Integer.parseInt(strStartDay);

			int iYear = iStartYear;
			int iMonth = iStartMonth;
			int iDay = iStartDay;

			int dayCnt = this.dayCnt;
			while (true) {
				PreparedStatement pstmt = null;
				ResultSet rset = null;
				String stdDay = null;
				String dtCd = null;
				try {
					// SELECT_SQL_BXM_CAL_006 returns days at or before iDay, newest first, so the
					// first row checked is the one nearest the base date.
					pstmt = con.prepareStatement(SELECT_SQL_BXM_CAL_006);
					pstmt.setString(1, String.format("%04d", iYear));
					pstmt.setString(2, String.format("%02d", iMonth));
					pstmt.setString(3, String.format("%02d", iDay));
					pstmt.setString(4, domainId);

					rset = pstmt.executeQuery();

					if (rset.next()) {
						while (true) {
							stdDay = rset.getString(1);
							dtCd = rset.getString(2);
							logger.trace(
									"calcBegDate - loop - iYear [{}], iMonth [{}], iDay [{}], stdDay [{}], dtCd [{}], dayCnt [{}]]",
									iYear, iMonth, iDay, stdDay, dtCd, dayCnt);
							if ("1".equalsIgnoreCase(dtCd)) {
								dayCnt--;
								if (dayCnt <= 0) {
									result.setEndDate(date);
									result.setBegDate(String.format("%04d%02d%2s", iYear, iMonth, stdDay));
									return result;
								}
							}
							if (!rset.next()) {
								break;
							}
						}

						// The month decrements with a year borrow when it reaches 0. Example:
						// January 2024 steps back to December 2023.
						iMonth--;
						if (iMonth == 0) {
							iYear--;
							iMonth = 12;
						}

						// Day 31 is at least as large as any month's last day, so STD_DAY <= '31'
						// returns the whole earlier month.
						iDay = 31;

						continue;
					} else {
						String errMsg = String.format("Data Not Found Error : input year [%d], month [%d]", iYear,
								iMonth);
						throw new DefaultRuntimeException("BXME30000", errMsg);
					}

				} catch (DefaultRuntimeException se) {
					// Same handling as the forward walk: DefaultRuntimeException passes through
					// unchanged, and other failures are logged and wrapped with their cause.
					throw se;
				} catch (Throwable th) {
					String errMsg = String.format("load BXM_CAL for [%s]is failed.", date);
					logger.error("Error Message : {}", errMsg, th);
					throw new DefaultRuntimeException("BXME30000", errMsg, th);
				} finally {
					if (rset != null)
						try {
							rset.close();
						} catch (Exception e) {
						}
					if (pstmt != null)
						try {
							pstmt.close();
						} catch (Exception e) {
						}
				}
			}
		}

	}

	/**
	 * Holds one getLastDate request. dateType selects either the month's last calendar row (1) or
	 * its last business day (2), after the base date has been shifted by monthCnt months.
	 */
	private static class GetLastDateImpl {
		private Connection con;
		private int dateType;// 날짜유형 (1:말일 2:영업일말일)
		private int monthCnt;// 월수
		private String date;// 기준일자 (시작일 또는 종료일)
		private String domainId;// 도메인 (null 이면 모든 도메인의 달력)

		@Override
		public String toString() {
			return "GetLastDateImpl [dateType=" + dateType + ", monthCnt=" + monthCnt + ", date=" + date + "]";
		}

		private void checkInputValidation() {
			// 0. 날짜유형 체크
			if (dateType != 1 && dateType != 2) {
				// Only 1 and 2 are accepted; getLastDateInternal has a branch only for these two
				// values.
				String errMsg = String.format("getLastDate date type error! [%d]", dateType);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			// 1. 일자간 범위 체크: 19800101 ~ 20991231
			Calendar cal = Calendar.getInstance();
			// The date is split with substring without an earlier emptiness check, so a null or
			// short date fails here with a runtime exception from substring or parseInt.
			cal.set(1980, 1, 1, 0, 0, 0);
			Date minDate = cal.getTime();

			cal.set(2099, 12, 31, 0, 0, 0);
			Date maxDate = cal.getTime();

			// 1.1. 기준일자
			String yearC = null;
			String monthC = null;
			String dayC = null;

			yearC = date.substring(0, 4);
			monthC = date.substring(4, 6);
			dayC = date.substring(6, 8);

			int iYear = Integer.parseInt(yearC);
			int iMonth = Integer.parseInt(monthC);
			int iDay = Integer.parseInt(dayC);

			cal.set(iYear, iMonth, iDay, 0, 0, 0);

			Date inputDate = cal.getTime();

			// The empty branch is the accepting case, with both bounds inclusive; a date outside
			// them throws.
			if (inputDate.compareTo(minDate) >= 0 && inputDate.compareTo(maxDate) <= 0) {
			} else {
				throw new DefaultRuntimeException("BXME30000",
						String.format("input date[%s] must be between 19800101 to 20991231", date));
			}
		}

		/**
		 * Validation is expected to run before this, because getLastDateInternal parses substrings
		 * of date without checking them.
		 */
		private String process() {
			String calcDate = null;

			calcDate = getLastDateInternal();

			return calcDate;
		}

		/**
		 * Shifts date by monthCnt months through calcDate, using CALC_DATE_ONE and dayCnt 0, then
		 * keeps only the year and month of the result. It then reads that month's rows newest
		 * first and picks the last row or the last business-day row. Example: date 20240115 with
		 * monthCnt -1 gives 20231215, so the December 2023 rows are read.
		 */
		private String getLastDateInternal() {
			String calcDate = null;
			int calcType = CALC_DATE_ONE;
			int dayCnt = 0;
			String startDate = null;
			String endDate = null;
			CalcDateOut periodOut = null;

			String inDate = null;
			// A negative month count is turned into a positive count applied backward from date as
			// endDate, because calcDate rejects negative counts; the shifted date is then
			// periodOut's begin date.
			if (monthCnt < 0) {
				// 음수인 경우
				int monthCnt = -this.monthCnt;

				endDate = date;

				// No database is used for the shift; calcDate is pure arithmetic, so the calendar
				// table is read only once, below.
				periodOut = calcDate(calcType, null, endDate, monthCnt, dayCnt);

				inDate = periodOut.getBegDate();

			} else if (monthCnt > 0) {
				// 양수인 경우
				int monthCnt = this.monthCnt;

				startDate = date;
				periodOut = calcDate(calcType, startDate, null, monthCnt, dayCnt);

				inDate = periodOut.getEndDate();
			} else {
				// 0 인 경우
				inDate = date;
			}

			// The day part of the shifted date is dropped; only the month matters for finding its
			// last day.
			String strYear = inDate.substring(0, 4);
			String strMonth = inDate.substring(4, 6);

			PreparedStatement pstmt = null;
			ResultSet rset = null;

			try {
				// With a null domainId the query has no domain filter, so the rows of every domain
				// for that month come back together.
				pstmt = con.prepareStatement(domainId == null ? SELECT_SQL_BXM_CAL_004 : SELECT_SQL_BXM_CAL_007);// SELECT STD_DAY, DT_CD FROM BXM_CAL WHERE
				// STD_YEAR = ? AND STD_MONTH = ? (AND DOMAIN_ID = ?)
				// ORDER BY STD_DAY DESC

				pstmt.setString(1, strYear);
				pstmt.setString(2, strMonth);
				// The third placeholder exists only in SELECT_SQL_BXM_CAL_007, so it is bound only
				// when a domain is given.
				if (domainId != null) {
					pstmt.setString(3, domainId);
				}

				rset = pstmt.executeQuery();
				if (rset.next()) {
					String stdDay = rset.getString(1);
					// Rows are ordered by STD_DAY descending, so the first row is the month's
					// largest calendar day and needs no scan.
					if (dateType == 1) {
						calcDate = String.format("%6s%2s", strYear + strMonth, stdDay);
					} else if (dateType == 2) {
						// Scans downward from the largest day to the first row with DT_CD "1",
						// which is the last business day of the month.
						while (true) {
							stdDay = rset.getString(1);
							logger.trace("index : stdDay [{}], dtCd [{}]", stdDay, rset.getString(2));
							String dtCd = rset.getString(2);
							if ("1".equalsIgnoreCase(dtCd)) {
								calcDate = String.format("%6s%2s", strYear + strMonth, stdDay);
								break;
							}
							if (!rset.next()) {
								break;
							}
						}

						// A month with rows but no business day leaves calcDate null and is
						// reported as an error.
						if (calcDate == null) {
							String errMsg = String.format("Not Found Last Date Error!");
							throw new DefaultRuntimeException("BXME30000", errMsg);
						}

					}
				} else {
					String errMsg = String.format("Data Not Found Error - BXM_CAL : input year [%s], month [%s]",
							strYear, strMonth);
					throw new DefaultRuntimeException("BXME30000", errMsg);
				}
			} catch (DefaultRuntimeException se) {
				throw se;
			} catch (Throwable th) {
				String errMsg = String.format("loading BXM_CAL for getLastDateInternal is failed. date [%s]", inDate);
				logger.error("Error Message : {}", errMsg, th);
				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				if (rset != null)
					try {
						rset.close();
					} catch (Exception e) {
					}
				if (pstmt != null)
					try {
						pstmt.close();
					} catch (Exception e) {
					}
			}

			return calcDate;
		}
	}

	/**
	 * State for one getBusinessDate call. The outer class sets date, con and domainId directly;
	 * initInputDate fills the split year, month and day fields.
	 */
	private static class getBusinessDateImpl {
		Connection con;
		public String domainId;

		@Override
		public String toString() {
			return "getBusinessDateImpl [ date=" + date + ", strYear=" + strYear + ", strMonth=" + strMonth
					+ ", strDay=" + strDay + ", iYear=" + iYear + ", iMonth=" + iMonth + ", iDay=" + iDay + "]";
		}

		public String date;

		public String strYear;
		public String strMonth;
		public String strDay;

		public int iYear;
		public int iMonth;
		public int iDay;

		public getBusinessDateImpl() {
		}

		/**
		 * Requires a non-empty date that passes DateUtils.isValidDate with format 2, and a
		 * non-empty domainId. Every later query binds domainId.
		 */
		private void checkInputValidation() {
			String errMsg = null;
			if (StringUtils.isEmpty(date)) {
				errMsg = "input date is null";
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			if (!DateUtils.isValidDate(date, 2)) {
				errMsg = String.format("invalid input date! [%s]", date);
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

			if (StringUtils.isEmpty(domainId)) {
				errMsg = "input domainId is null";
				throw new DefaultRuntimeException("BXME30000", errMsg);
			}

		}

		/**
		 * Must run after checkInputValidation, because it parses fixed substrings of date.
		 */
		private void initInputDate() {
			strYear = date.substring(0, 4);
			strMonth = date.substring(4, 6);
			strDay = date.substring(6, 8);

			iYear = Integer.parseInt(strYear);
			iMonth = Integer.parseInt(strMonth);
			iDay = Integer.parseInt(strDay);
		}

		/**
		 * Builds the snapshot for date. BizDt is date itself, or the next business day when date
		 * is a holiday; the earlier and later business dates are counted from BizDt. Month and
		 * year counts, the first and last business days, and the flags are taken from the input
		 * date instead. Each value runs its own queries, so one call makes many round trips on
		 * con.
		 */
		private BusinessDateImpl getOnlineDate() {
			BusinessDateImpl output = new BusinessDateImpl();
			// 영업일자 로딩
			String calcDate = null;

			// BF5_BIZ_DT, BF4_BIZ_DT, BF3_BIZ_DT, BF2_BIZ_DT, BF_BIZ_DT, NEXT_BIZ_DT,
			// AFT_NEXT_BIZ_DT

			String bzDate = null;

			boolean holidayYn = isHoliday(con, date, domainId); // 휴일여부
			if (holidayYn) {
				// Trace on a holiday: calcBusinessDate raises the count 1 to 2, then lowers it to
				// 1 because the start is a holiday. The walk skips the holiday row, and the first
				// business-day row brings the count to 0, giving the next business day.
				calcDate = getCalcDate(CALC_DATE_ONE, date, 1); // 익영업일
				output.setBizDt(calcDate);
			} else {
				output.setBizDt(date);
			}
			bzDate = output.getBizDt();

			// 당월 영업일 총 일수
			output.setMontTotalDayCount(getMonthTotalDayCnt(date));

			// 금년 영업일 총 일수
			output.setYearTotalDayCnt(getYearTotalDayCnt(date));

			// 당월 시작영업일자
			output.setMonthFirstBizDt(getSt1BizDt(date));

			// 당월말 영업일자
			output.setMonthLastBizDt(getLastDate(con, 2, 0, date, domainId));

			// 당월말 거래일자
			output.setMonthLastTrxDt(getLastDate(con, 1, 0, date, domainId));

			// 선영업일5
			logger.trace("Bf5BizDt calculation start.");
			// Any beginOrEnd other than 1 means a backward walk from bzDate. Trace for n=1: the
			// count becomes 2, bzDate counts 1, and the previous business day reaches 0; n=5
			// likewise gives the fifth business day before bzDate.
			output.setBef5BizDt(getCalcDate(CALC_DATE_BOTH, bzDate, 5));

			// 선영업일4
			logger.trace("Bf4BizDt calculation start.");
			output.setBef4BizDt(getCalcDate(CALC_DATE_BOTH, bzDate, 4));

			// 선영업일3
			logger.trace("Bf3BizDt calculation start.");
			output.setBef3BizDt(getCalcDate(CALC_DATE_BOTH, bzDate, 3));

			// 선영업일2
			logger.trace("Bf2BizDt calculation start.");
			output.setBef2BizDt(getCalcDate(CALC_DATE_BOTH, bzDate, 2));

			// 직전영업
			logger.trace("BfBizDt calculation start.");
			output.setBefBizDt(getCalcDate(CALC_DATE_BOTH, bzDate, 1));

			// 익영업일
			logger.trace("NextBizDt calculation start.");
			// Forward walk from bzDate. The count becomes n+1 and bzDate uses one of them, so n=1
			// gives the next business day and n=2 the one after it.
			output.setAft1BizDt(getCalcDate(CALC_DATE_ONE, bzDate, 1));

			// 익익영업일
			logger.trace("AftNextBizDt calculation start.");
			output.setAft2BizDt(getCalcDate(CALC_DATE_ONE, bzDate, 2));

			// TrxDt keeps the requested date even when BizDt has moved forward past a holiday.
			output.setTrxDt(date);
			output.setHdayYn(holidayYn);
			output.setWendYn(isWeekend(date));
			output.setDayOfWeek(DateUtils.getDayOfTheWeek(date));
			// Month-end here means the last business day of the month, not the last calendar day.
			output.setMendYn(isMendYn(date));

			return output;
		}

		/**
		 * beginOrEnd selects only the direction; calcType is always CALC_DATE_ONE. Because of
		 * that, calcBusinessDate's extra count excludes the base day, and the result is the n-th
		 * business day away from it.
		 */
		private String getCalcDate(int beginOrEnd, String date, int dd) {
			logger.trace("getCalcDate is started. input data : beginOrEnd [{}], date [{}], dd [{}]", beginOrEnd, date,
					dd);

			String calcDate = "";

			int calcType = CALC_DATE_ONE; // 산일구분(1:중가산 2:중감산)
			int ddCnt = dd;

			String begDate = null;
			String endDate = null;

			// 1: 기준일자로부터 이후 일자 계산, 그 외: 이전 일자 계산
			if (beginOrEnd == 1) {
				// A forward walk needs startDate and a backward walk needs endDate. Leaving the
				// other one null satisfies calcBusinessDate's exactly-one-date rule.
				begDate = date;
			} else {
				endDate = date;
			}

			logger.trace(
					"calcBusinessDate is call. input data : calcType [{}], ddCnt [{}], begDate [{}], endDate [{}]",
					calcType, ddCnt, begDate, endDate);

			// The result's begin or end field is picked according to which end calcBusinessDate
			// computed.
			CalcDateOut output = calcBusinessDate(con, calcType, begDate, endDate, ddCnt, domainId);

			if (beginOrEnd == 1) {
				calcDate = output.getEndDate();
			} else {
				calcDate = output.getBegDate();
			}

			logger.trace("getCalcDate is end. result : [{}]", calcDate);
			return calcDate;
		}

		/**
		 * Counts every BXM_CAL row of the month in the domain, whatever its DT_CD, because the
		 * query has no business-day filter.
		 */
		private int getMonthTotalDayCnt(String date) {
			int monthTotalDayCnt = -1;

			PreparedStatement pstmt = null;
			ResultSet rset = null;

			String strYear = date.substring(0, 4);
			String strMonth = date.substring(4, 6);
			String strDay = date.substring(6, 8);

			try {
				// SELECT COUNT(STD_DAY) AS MONTH_TOTAL_DAY_COUNT FROM BXM_CAL WHERE STD_YEAR = ?
				// AND STD_MONTH = ? AND DOMAIN_ID = ?
				pstmt = con.prepareStatement(SELECT_SQL_BXM_CAL_003);
				pstmt.setString(1, strYear);
				pstmt.setString(2, strMonth);
				pstmt.setString(3, domainId);

				rset = pstmt.executeQuery();
				// An aggregate COUNT without GROUP BY returns one row, so the value read here is
				// the month's row count, or 0 when the month has no rows.
				if (rset.next()) {
					monthTotalDayCnt = rset.getInt(1);
				} else {
					String errMsg = String.format(
							"Data Not Found Error : BXM_COL, input date [%s], year [%s], month [%s]", date, strYear,
							strMonth);
					throw new DefaultRuntimeException("BXME30000", errMsg);
				}
			} catch (DefaultRuntimeException se) {
				throw se;
			} catch (Throwable th) {
				String errMsg = String.format("loading BXM_COL is failed. date [%s]. ", date);
				logger.error("Error Message : {}", errMsg, th);
				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				if (rset != null)
					try {
						rset.close();
					} catch (Exception e) {
					}
				if (pstmt != null)
					try {
						pstmt.close();
					} catch (Exception e) {
					}
			}

			return monthTotalDayCnt;
		}

		/**
		 * Same as getMonthTotalDayCnt, but over the whole year in the domain, again counting every
		 * day code.
		 */
		private int getYearTotalDayCnt(String date) {
			int yearTotalDayCnt = -1;

			PreparedStatement pstmt = null;
			ResultSet rset = null;

			String strYear = date.substring(0, 4);

			try {
				pstmt = con.prepareStatement(SELECT_SQL_BXM_CAL_002);
				pstmt.setString(1, strYear);
				pstmt.setString(2, domainId);

				rset = pstmt.executeQuery();
				if (rset.next()) {
					yearTotalDayCnt = rset.getInt(1);
				} else {
					String errMsg = String.format("Data Not Found Error : input date [%s], year [%]", date, strYear);
					throw new DefaultRuntimeException("BXME30000", errMsg);
				}
			} catch (DefaultRuntimeException se) {
				throw se;
			} catch (Throwable th) {
				String errMsg = String.format("execution BXM_CAL SELECT_SQL_BXM_CAL_002 is failed. date [%s]", date);
				logger.error("Error Message : {}", errMsg, th);
				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				if (rset != null)
					try {
						rset.close();
					} catch (Exception e) {
					}
				if (pstmt != null)
					try {
						pstmt.close();
					} catch (Exception e) {
					}
			}

			return yearTotalDayCnt;
		}

		private String getSt1BizDt(String date) {
			// 당월 시작영업일자
			logger.trace("getSt1BizDt() is started. date [{}]", date);

			String calcDate = null;

			int dd = 1;
			String yyyymm = date.substring(0, 6);
			// yyyymm is always six characters, so %6s adds no padding, and %02d keeps the day two
			// digits as isHoliday's substring split expects.
			String inputDate = String.format("%6s%02d", yyyymm, dd);

			while (true) {
				// Probes day 1, 2, 3 and so on with one query each. A day with no calendar row
				// makes isHoliday throw, so probing stops at the first business day or at the
				// first error.
				boolean holiday = isHoliday(con, inputDate, domainId);
				if (!holiday) {
					calcDate = inputDate;
					break;
				} else {
					dd++;
					inputDate = String.format("%6s%02d", yyyymm, dd);
					if (dd > 31) {
						throw new DefaultRuntimeException("BXME30000", "Not Found Biz Date Error!");
					}
				}
			}

			logger.trace("getSt1BizDt() is end. result date  [{}]", calcDate);
			return calcDate;
		}

		private boolean isWeekend(String date) {
			// Uses the plain weekday from DateUtils, not BXM_CAL, so a weekday holiday is not a
			// weekend here.
			int dayOfWeek = DateUtils.getDayOfTheWeek(date);
			if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
				return true;
			}
			return false;
		}

		private boolean isMendYn(String date) {
			// True only when date equals the last business day of its month in this domain; a
			// non-business last calendar day gives false.
			String outDate = getLastDate(con, 2, 0, date, domainId);
			if (date.equals(outDate)) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Single-day lookup used by isHoliday. Year, month and day are separate text columns, so
	 * callers bind them as padded strings.
	 */
	private static final String SELECT_SQL_BXM_CAL_001 = "SELECT DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND STD_DAY = ? AND DOMAIN_ID = ?";

	private static final String SELECT_SQL_BXM_CAL_002 = "SELECT COUNT(STD_DAY)  AS YEAR_TOTAL_DAY_COUNT FROM BXM_CAL WHERE STD_YEAR = ? AND DOMAIN_ID = ? ";
	private static final String SELECT_SQL_BXM_CAL_003 = "SELECT COUNT(STD_DAY) AS MONTH_TOTAL_DAY_COUNT FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND DOMAIN_ID = ? ";

	/**
	 * Same query as SELECT_SQL_BXM_CAL_007 without the domain filter. getLastDate picks between
	 * them by whether domainId is null.
	 */
	private static final String SELECT_SQL_BXM_CAL_004 = "SELECT STD_DAY, DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ?  ORDER BY STD_DAY DESC ";
	private static final String SELECT_SQL_BXM_CAL_007 = "SELECT STD_DAY, DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND DOMAIN_ID = ?  ORDER BY STD_DAY DESC ";
	/**
	 * SELECT_SQL_BXM_CAL_005 is the ascending query used by the forward walk, and
	 * SELECT_SQL_BXM_CAL_006 is the descending query used by the backward walk.
	 */
	private static final String SELECT_SQL_BXM_CAL_005 = "SELECT STD_DAY, DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND STD_DAY >= ? AND DOMAIN_ID = ?  ORDER BY STD_DAY ASC ";
	private static final String SELECT_SQL_BXM_CAL_006 = "SELECT STD_DAY, DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND STD_DAY <= ? AND DOMAIN_ID = ?  ORDER BY STD_DAY DESC ";

	/**
	 * In calcDate, CALC_DATE_BOTH moves the result one day back toward the base date. In
	 * calcBusinessDate, CALC_DATE_ONE adds one to the count so that the base day is excluded.
	 */
	public static final int CALC_DATE_ONE = 1;
	public static final int CALC_DATE_BOTH = 2;

	/**
	 * The column order must match the positional reads in getCurrentBusinessDate, which advance
	 * one index per column.
	 */
	private static final String SELECT_BXM_BIZ_DATE_001 = "SELECT TRX_DT, BIZ_DT, DTCHG_YN, BEF_IMG_YN, DAYW_TYPE_CD "
			+ " , BEF_1_BIZ_DT, BEF_2_BIZ_DT, BEF_3_BIZ_DT, BEF_4_BIZ_DT, BEF_5_BIZ_DT, AFT_1_BIZ_DT, AFT_2_BIZ_DT "
			+ " , YEAR_TOTAL_DAY_CNT, MONTH_TOTAL_DAY_CNT, MONTH_FIRST_BIZ_DT, MONTH_LAST_BIZ_DT, MONTH_LAST_TRX_DT "
			+ " , HDAY_YN, WEND_YN, MEND_YN "
			+ " FROM BXM_BIZ_DATE WHERE DOMAIN_ID = ? ";

	public static BusinessDate getCurrentBusinessDate(DataSource dataSource) {
		BusinessDateImpl bizDate = new BusinessDateImpl();

		// One Date instance feeds both fields, so BizDt and TrxDt cannot differ across midnight.
		// The result is built from the system clock alone, and its other fields keep
		// BusinessDateImpl's defaults.
		Date curDate = new Date();
		bizDate.setBizDt(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(curDate,
				ThreadSafeSimpleDateFormat.Format.yyyyMMdd));
		bizDate.setTrxDt(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(curDate,
				ThreadSafeSimpleDateFormat.Format.yyyyMMdd));
		bizDate.setHdayYn(false);
		return bizDate;
	}

	public static BusinessDateImpl getBusinessDate(Connection con, String date) {
		getBusinessDateImpl impl = new getBusinessDateImpl();
		impl.date = date;
		impl.con = con;
		// Uses the fixed domain "DEFAULT"; the three-argument overload takes the domain from the
		// caller.
		impl.domainId = "DEFAULT";

		logger.trace("getBusinessDate Input Value : date [{}]", date);

		// 2. 입력 Validation check
		impl.checkInputValidation();

		// 4. 입력된 일자의 년, 월, 일 str, int 값추출
		impl.initInputDate();

		logger.trace("GetBusinessDateContext : [{}]", impl);

		// The order is fixed: validation, then initInputDate, then the snapshot, because
		// initInputDate parses the date without checks.
		BusinessDateImpl bizDate = impl.getOnlineDate();
		return bizDate;
	}
	
	public static BusinessDateImpl getBusinessDate(Connection con, String date, String domainId) {
		getBusinessDateImpl impl = new getBusinessDateImpl();
		impl.date = date;
		impl.con = con;
		// domainId is bound in every query of the snapshot; an empty value is rejected by
		// checkInputValidation.
		impl.domainId = domainId;

		logger.trace("getBusinessDate Input Value : date [{}] , domainId [{}]", date, domainId);

		// 2. 입력 Validation check
		impl.checkInputValidation();

		// 4. 입력된 일자의 년, 월, 일 str, int 값추출
		impl.initInputDate();

		logger.trace("GetBusinessDateContext : [{}]", impl);

		BusinessDateImpl bizDate = impl.getOnlineDate();
		
		return bizDate;
	}

	private static class IsHolidayImpl {

		private Connection con;
		private String date;

		private String domainId;

		@Override
		public String toString() {
			return "IsHolidayImpl [date=" + date + "]";
		}

		/**
		 * Format and domain are checked before the substring split, so the split and parse below
		 * only ever see a validated date.
		 */
		private void checkInputValidation() {
			// input date 형식 및 domainId 값 체크
			if (!DateUtils.isValidDate(date, 2)) {
				throw new DefaultRuntimeException("BXME30000",
						String.format("input date[%s] is invalid date type error!", date));
			}

			if (StringUtils.isEmpty(domainId)) {
				throw new DefaultRuntimeException("BXME30000",
						String.format("domainId [%s] is null", domainId));

			}
			
			// 1. input date 의 값이 1980.01.01 ~ 2099.12.31 범위내에 포함되는지.
			String strYear = date.substring(0, 4);
			String strMonth = date.substring(4, 6);
			String strDay = date.substring(6, 8);

			int iYear = Integer.parseInt(strYear);
			int iMonth = Integer.parseInt(strMonth);
			int iDay = Integer.parseInt(strDay);

			Calendar cal = Calendar.getInstance();
			// The input date is built first, and the bounds then reuse the same instance, so all
			// three share the same millisecond field.
			cal.set(iYear, iMonth, iDay, 0, 0, 0);

			Date inputDate = cal.getTime();

			cal.set(1980, 1, 1, 0, 0, 0);
			Date minDate = cal.getTime();
			cal.set(2099, 12, 31, 0, 0, 0);
			Date maxDate = cal.getTime();

			if (inputDate.compareTo(minDate) >= 0 && inputDate.compareTo(maxDate) <= 0) {
			} else {
				throw new DefaultRuntimeException("BXME30000",
						String.format("input date[%s] must be between 19800101 to 20991231", date));
			}

		}

		/**
		 * Returns true when the day's row has a DT_CD other than "1". A missing row is an error,
		 * not "not a holiday".
		 */
		private boolean isHoliday() {
			boolean holiday = false;

			PreparedStatement pstmt = null;
			ResultSet rset = null;

			String strYear = date.substring(0, 4);
			String strMonth = date.substring(4, 6);
			String strDay = date.substring(6, 8);

			try {
				// SELECT DT_CD FROM BXM_CAL WHERE STD_YEAR = ? AND STD_MONTH = ? AND STD_DAY =
				// ? AND DOMAIN_ID = ?
				pstmt = con.prepareStatement(SELECT_SQL_BXM_CAL_001);
				pstmt.setString(1, strYear);
				pstmt.setString(2, strMonth);
				pstmt.setString(3, strDay);
				pstmt.setString(4, domainId);

				rset = pstmt.executeQuery();
				if (rset.next()) {
					// equalsIgnoreCase returns false for null, so a row with a null DT_CD also
					// counts as a holiday.
					holiday = !("1".equalsIgnoreCase(rset.getString(1)));
				} else {
					String errMsg = String.format(
							"Data Not Found Error : input date [%s], year [%s], month [%s], day[%s]", date, strYear,
							strMonth, strDay);
					throw new DefaultRuntimeException("BXME30000", errMsg);
				}
			} catch (DefaultRuntimeException se) {
				throw se;
			} catch (Throwable th) {
				String errMsg = String.format("execution SELECT_SQL_BXM_CAL_001 is failed. input date [%s]", date);
				logger.error("Error Message : {}.", errMsg, th);

				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				if (rset != null)
					try {
						rset.close();
					} catch (Exception e) {
					}
				if (pstmt != null)
					try {
						pstmt.close();
					} catch (Exception e) {
					}
			}
			return holiday;
		}
	}

	public static boolean isHoliday(Connection con, String date, String domainId) {
		boolean hdayYn = false;

		IsHolidayImpl impl = new IsHolidayImpl();

		impl.con = con;
		impl.date = date;
		impl.domainId = domainId;

		logger.trace("isHoliday Input Value : date [{}] , domainId : [{}]", date, domainId);

		// Validation runs before the query, so an out-of-range date or empty domain throws without
		// touching the database.
		impl.checkInputValidation();

		hdayYn = impl.isHoliday();

		return hdayYn;
	}

	/**
	 * 시작일자를 중심으로 영업일 기준 일수를 계산하여 (만실 or 만기일) 계산 결과를 반환한다.<br>
	 * (가산 산입의 경우 휴일일 경우 첫영업일을 기준으로 산출)<br>
	 */
	public static CalcDateOut calcBusinessDate(Connection con, int calcType, String startDate, String endDate,
			int dayCnt, String domainId) {
		// The initial result is always replaced by one of the two branches below.
		CalcDateOut result = new CalcDateOut();

		CalcBusinessDateImpl impl = new CalcBusinessDateImpl();
		impl.domainId = domainId;

		impl.con = con;
		impl.calcType = calcType;
		impl.startDate = startDate;
		impl.endDate = endDate;
		impl.dayCnt = dayCnt;

		logger.trace("calcBusinessDate is started . input data : [{}]", impl);

		// The walks count the base day itself, so one extra count makes CALC_DATE_ONE exclude it.
		// Example: base day a business day with dayCnt 1 becomes 2; the base counts 1 and the next
		// business day reaches 0. With CALC_DATE_BOTH and dayCnt 1, the base day itself is
		// returned.
		if (impl.calcType == CALC_DATE_ONE) { // 가산산입인 경우, 종료일도 포함하여 dateCnt 가 계산되도록...
			impl.dayCnt++;
		}

		// 2. 입력 Validation check
		impl.checkInputValidation();

		// Validation guarantees exactly one date is digits, so a non-digit startDate means the
		// walk goes backward from endDate.
		if (StringUtils.isDigit(startDate)) {
			// A holiday base is never counted by the walk, so CALC_DATE_ONE gives back its extra
			// count. With CALC_DATE_BOTH no adjustment is made.
			boolean holiday = isHoliday(con, startDate, domainId); // 휴일여부
			if (holiday && impl.calcType == CALC_DATE_ONE) {
				impl.dayCnt--;
			}
			result = impl.calcEndDate();

		} else {
			boolean holiday = isHoliday(con, endDate, domainId); // 휴일여부
			if (holiday && impl.calcType == CALC_DATE_ONE) { // 가산산입의 경우
				impl.dayCnt--;
			}
			result = impl.calcBegDate(endDate);
		}

		logger.trace("calcBusinessDate is end. output data : [{}]", result);

		return result;
	}

	/**
	 * 해당 시작일(월초) 또는 종료일(월말기준)을 기준으로 말기준 영업일자 또는 거래일자를 계산한다.<br>
	 * 
	 * @param dateType 날짜유형 (1:말일 2:영업일말일). 기산일자를 기준으로 말일 또는 영업일말일을 계산
	 * @param monthCnt 월수. 음수(-)월을 빼면서 기준일자를 기준으로 말일 또는 양수(+)일 경우 월을 더하면서, 기준일자를 기준으로 말일
	 *                 계산
	 * @param date     기준일자 (시작일 또는 종료일)
	 * @return 계산 결과 말일 또는 영업일말일을 반환
	 */
	public static String getLastDate(Connection con, int dateType, int monthCnt, String date) {
		// A null domainId makes getLastDateInternal read the rows of every domain for the target
		// month.
		return getLastDate(con, dateType, monthCnt, date, null);
	}

	/**
	 * 도메인의 달력으로 말일 또는 영업일말일을 계산한다. domainId 가 null 이면 모든 도메인의 달력을 본다.
	 */
	public static String getLastDate(Connection con, int dateType, int monthCnt, String date, String domainId) {
		// The steps run in a fixed order: fill the helper, validate, then process. process relies
		// on the validated date.
		logger.trace("getLastDate is started. input : [{}/{}/{}]", dateType, monthCnt, date);

		String calcDate = null;

		GetLastDateImpl impl = new GetLastDateImpl();
		impl.con = con;
		impl.dateType = dateType;
		impl.monthCnt = monthCnt;
		impl.date = date;
		impl.domainId = domainId;

		impl.checkInputValidation();

		calcDate = impl.process();

		logger.trace("getLastDate is end. input : [{}]", calcDate);

		return calcDate;
	}

	/**
	 * <pre>
	 * 해당 기산일자(시작일)를 중심으로 거래일자 : 일자 개월기준을 기준으로 종료일자를 계산한다.
	 * 해당 만기일(종료일)을 중심으로 거래일자 : 일자 개월기준을 기준으로 기산일자를 계산한다.
	 * </pre>
	 * 
	 * @param calcType 산일구분(1:중가산 2:중감산)
	 * @param startDate 시작일
	 * @param endDate 종료일
	 * @param monthCnt 개월수
	 * @param dayCnt 일수
	 * @return 계산된 시작일과 종료일
	 */
	public static CalcDateOut calcDate(int calcType, String startDate, String endDate, int monthCnt, int dayCnt) {
		// No database is involved; which date is all digits decides whether the end date or the
		// begin date is computed.
		CalcDateOut result = new CalcDateOut();

		CalcDateImpl impl = new CalcDateImpl();
		impl.calcType = calcType; // (산일구분 (1:중가산 2:중감산))
		impl.startDate = startDate;
		impl.endDate = endDate;
		impl.monthCnt = monthCnt;
		impl.dayCnt = dayCnt;

		logger.trace("calcDate is called . input data : [{}]", impl);

		impl.checkInputValidation();

		if (StringUtils.isDigit(startDate)) {
			result = impl.calcEndDate();
		} else {
			result = impl.calcBegDate();
		}

		logger.trace("calcDate is end. output data : [{}]", result);

		return result;
	}

	/**
	 * 해당 도메인의 현재 영업일정보(BXM_BIZ_DATE)를 조회한다.<br>
	 * 
	 * @param con 해당 드비컨넥션이어야 한다(멀티 dataSource 사용시)
	 * @return 조회된 영업일정보, 데이터가 없으면 null
	 */
	public static BusinessDateImpl getCurrentBusinessDate(Connection con, String domainId) {
		// Reads the stored business-date row for domainId, returning null when there is none; only
		// the first row is read.
		logger.trace("getCurrentBusinessDate() is started.");

		BusinessDateImpl output = new BusinessDateImpl();

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {

			// @formatter:off
			// SELECT TRX_DT, BIZ_DT, DTCHG_YN, BEF_IMG_YN, DAYW_TYPE_CD
			// , BEF_1_BIZ_DT, BEF_2_BIZ_DT, BEF_3_BIZ_DT, BEF_4_BIZ_DT, BEF_5_BIZ_DT, AFT_1_BIZ_DT, AFT_2_BIZ_DT
			// , YEAR_TOTAL_DAY_CNT, MONTH_TOTAL_DAY_CNT, MONTH_FIRST_BIZ_DT, MONTH_LAST_BIZ_DT, MONTH_LAST_TRX_DT
			// , HDAY_YN, WEND_YN, MEND_YN
			// FROM BXM_BIZ_DATE WHERE DOMAIN_ID = ?
			// @formatter:on
			int i = 1;

			pstmt = con.prepareStatement(SELECT_BXM_BIZ_DATE_001);
			pstmt.setString(1, domainId);

			rset = pstmt.executeQuery();
			// Flags compare to "Y" ignoring case, so any other value, including null, becomes
			// false.
			if (rset.next()) {
				// i increases by one after each read, so these reads must stay in the order of the
				// SELECT columns.
				output.setTrxDt(rset.getString(i++)); // TRX_DT
				output.setBizDt(rset.getString(i++)); // BIZ_DT
				output.setDtchgYn("Y".equalsIgnoreCase(rset.getString(i++))); // DTCHG_YN
				output.setBeforeImageYn("Y".equalsIgnoreCase(rset.getString(i++))); // BEF_IMG_YN
				// A null or non-numeric DAYW_TYPE_CD makes parseInt throw, and the catch wraps
				// that as BXME30000.
				output.setDayOfWeek(Integer.parseInt((rset.getString(i++)))); // DAYW_TYPE_CD

				output.setBefBizDt(rset.getString(i++)); // BEF_1_BIZ_DT
				output.setBef2BizDt(rset.getString(i++)); // BEF_2_BIZ_DT
				output.setBef3BizDt(rset.getString(i++)); // BEF_3_BIZ_DT
				output.setBef4BizDt(rset.getString(i++)); // BEF_4_BIZ_DT
				output.setBef5BizDt(rset.getString(i++)); // BEF_5_BIZ_DT
				output.setAft1BizDt(rset.getString(i++)); // AFT_1_BIZ_DT
				output.setAft2BizDt(rset.getString(i++)); // AFT_2_BIZ_DT
				output.setYearTotalDayCnt(rset.getInt(i++)); // YEAR_TOTAL_DAY_CNT
				output.setMontTotalDayCount(rset.getInt(i++)); // MONTH_TOTAL_DAY_CNT

				output.setMonthFirstBizDt(rset.getString(i++)); // MONTH_FIRST_BIZ_DT
				output.setMonthLastBizDt(rset.getString(i++)); // MONTH_LAST_BIZ_DT
				output.setMonthLastTrxDt(rset.getString(i++)); // MONTH_LAST_TRX_DT
				output.setHdayYn("Y".equalsIgnoreCase(rset.getString(i++))); // HDAY_YN
				output.setWendYn("Y".equalsIgnoreCase(rset.getString(i++))); // WEND_YN
				output.setMendYn("Y".equalsIgnoreCase(rset.getString(i++))); // MEND_YN
			} else {
				// Returning from inside try still runs the finally block, so the statement and
				// result set are closed.
				return null;
			}
		} catch (Throwable th) {
			String errMsg = String.format(
					"select query for getCurrentBusinessDate.SELECT_BXM_BIZ_DATE_001 is failed. ");
			logger.error("Error Message : {}", errMsg, th);
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			if (rset != null)
				try {
					rset.close();
				} catch (Exception e) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception e) {
				}
		}

		return output;
	}

	public static void main(String[] args) throws Exception {
	}

}
