package bxm.dft.util;

/**
 * 영업일자 Interface
 * 
 *
 */
public interface BusinessDate {
	/**
	 * getTrxDt: 거래일자를 구한다.
	 * @return 거래일자
	 */
	String getTrxDt();
	/**
	 * getBizDt: 영업일자를 구한다.
	 * @return 영업일자
	 */
	String getBizDt();
	/**
	 * isDateChange: 영업일과 거래일이 다른지 여부를 판정한다.
	 * @return 영업일과 거래일이 다른 경우 true, 그 외에는 false
	 */
	boolean isDateChange();
	/**
	 * isBeforeImageLogging: 변경전 이미지 로깅 여부를 판정한다.
	 * @return 변경전 이미지 로깅 대상이면 true, 그 외에는 false
	 */
	boolean isBeforeImageLogging();
	/**
	 * getDayOfWeek: 거래일의 요일을 구한다.
	 * @return 거래일의 요일
	 */
	int getDayOfWeek();
	/**
	 * getBefBizDt: 전영업일을 구한다.
	 * @return 전영업일
	 */
	String getBefBizDt();
	/**
	 * getBef2BizDt: 전전영업일을 구한다.
	 * @return 전전영업일
	 */
	String getBef2BizDt();
	/**
	 * getBef3BizDt: 전전전영업일을 구한다.
	 * @return 전전전영업일
	 */
	String getBef3BizDt();
	/**
	 * getBef4BizDt: 전전전전영업일을 구한다.
	 * @return 전전전전영업일
	 */
	String getBef4BizDt();
	/**
	 * getBef5BizDt: 전전전전전영업일을 구한다.
	 * @return 전전전전전영업일
	 */
	String getBef5BizDt();
	/**
	 * getAftBizDt: 익영업일을 구한다.
	 * @return 익영업일
	 */
	String getAftBizDt();
	/**
	 * getAft2BizDt: 익익영업일을 구한다.
	 * @return 익익영업일
	 */
	String getAft2BizDt();
	/**
	 * getMonthTotalDayCount: 거래일이 속한 년월의 총일수를 구한다.
	 * @return 거래월 총일수
	 */
	int getMonthTotalDayCount();
	/**
	 * getYearTotalDayCount: 거래일이 속한 년의 총일수를 구한다.
	 * @return 거래년 총일수
	 */
	int getYearTotalDayCount();
	/**
	 * getMonthFirstBizDt: 영업일 기준 해당년월의 최초 영업일자를 구한다.
	 * @return 영업일 기준 해당년월의 최초 영업일자
	 */
	String getMonthFirstBizDt();
	/**
	 * getMonthLastBizDt: 영업일 기준 해당년월의 마지막 영업일자를 구한다.
	 * @return 영업일 기준 해당년월의 마지막 영업일자
	 */
	String getMonthLastBizDt();
	/**
	 * getMonthLastTrxDt: 영업일 기준 해당년월의 마지막 거래일자를 구한다.
	 * @return 영업일 기준 해당년월의 마지막 거래일자
	 */
	String getMonthLastTrxDt();
	/**
	 * isHoliday: 거래일자가 휴일인지 여부를 판정한다.
	 * @return 거래일자가 휴일이면 true, 그 외에는 false
	 */
	boolean isHoliday();
	/**
	 * isWeekend: 거래일자가 주말인지 여부를 판정한다.
	 * @return 거래일자가 주말이면 true, 그 외에는 false
	 */
	boolean isWeekend();
	/**
	 * isMonthend: 거래일자가 월말인지 여부를 판정한다.
	 * @return 거래일자가 월말이면 true, 그 외에는 false
	 */
	boolean isMonthend();
}
