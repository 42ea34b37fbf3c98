/*
 * Answers one business-date query by calling BusinessDateUtils several times for the base date,
 * all in the domain taken from the current request header.
 */
package bxm.example.service;

import bxm.dft.context.DefaultApplicationContext;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;

/**
 * 예제 서비스: 영업일 계산 (거래코드 SSMP1003A00100)
 */
public class SSMP1003A {

	/**
	 * 기준일자와 영업일수로 BusinessDateUtils 의 휴일여부, 영업일, 영업일 가감, 월말일을 구한다. 도메인은 요청 헤더의 도메인.
	 */
	public SSMP1003AOut ssmp1003a001(SSMP1003AIn in) {
		// The header must be a DefaultSystemHeader. getDomainId falls back to DEFAULT when the
		// header's domain is blank, so the calendar lookups always get a domain.
		String domainId = ((DefaultSystemHeader) DefaultApplicationContext.getCurrentSystemHeader()).getDomainId();
		SSMP1003AOut out = new SSMP1003AOut();
		out.setBaseDt(in.getBaseDt());
		out.setHdayYn(BusinessDateUtils.isHoliday(in.getBaseDt(), domainId) ? "Y" : "N");
		BusinessDate bizDate = BusinessDateUtils.getBusinessDate(in.getBaseDt(), domainId);
		out.setBizDt(bizDate.getBizDt());
		out.setBefBizDt(bizDate.getBefBizDt());
		out.setAftBizDt(bizDate.getAftBizDt());
		out.setAftCntBizDt(BusinessDateUtils.calcBusinessDate(BusinessDateUtils.CALC_DATE_ONE, in.getBaseDt(), null, in.getDayCnt(), domainId).getEndDate());
		out.setBefCntBizDt(BusinessDateUtils.calcBusinessDate(BusinessDateUtils.CALC_DATE_ONE, null, in.getBaseDt(), in.getDayCnt(), domainId).getBegDate());
		// Offset 0 with the base date asks for the last calendar day, and the next line for the
		// last business day, of that month.
		out.setMonthLastDt(BusinessDateUtils.getLastDate(BusinessDateUtils.DATE_TYPE_CAL_DATE, 0, in.getBaseDt()));
		out.setMonthLastBizDt(BusinessDateUtils.getLastDate(BusinessDateUtils.DATE_TYPE_BIZ_DATE, 0, in.getBaseDt()));
		return out;
	}
}
