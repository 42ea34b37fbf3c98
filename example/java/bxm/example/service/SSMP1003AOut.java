/*
 * Output of SSMP1003A: the base date echoed, plus each value it derives from BusinessDateUtils.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 영업일 계산 출력
 */
public class SSMP1003AOut extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied from the input unchanged.
	 */
	@OmmField(length = 8)
	private String baseDt; // 기준일자
	/**
	 * Set to "Y" when isHoliday is true and "N" otherwise, hence one character.
	 */
	@OmmField(length = 1)
	private String hdayYn; // 기준일자 휴일여부 (isHoliday)
	/**
	 * bizDt, befBizDt and aftBizDt all come from the single BusinessDate that getBusinessDate
	 * returns for the base date.
	 */
	@OmmField(length = 8)
	private String bizDt; // 기준일자의 영업일 (getBusinessDate)
	@OmmField(length = 8)
	private String befBizDt; // 전 영업일
	@OmmField(length = 8)
	private String aftBizDt; // 다음 영업일
	/**
	 * Taken from the end date of a calcBusinessDate call that starts at the base date.
	 */
	@OmmField(length = 8)
	private String aftCntBizDt; // 기준일자 + 영업일수 (calcBusinessDate)
	/**
	 * Taken from the begin date of a calcBusinessDate call that ends at the base date.
	 */
	@OmmField(length = 8)
	private String befCntBizDt; // 기준일자 - 영업일수 (calcBusinessDate)
	/**
	 * Calendar month-end, from getLastDate with the calendar date type and offset 0.
	 */
	@OmmField(length = 8)
	private String monthLastDt; // 월말일 (getLastDate)
	/**
	 * Business-day month-end, from getLastDate with the business date type and offset 0.
	 */
	@OmmField(length = 8)
	private String monthLastBizDt; // 월말 영업일 (getLastDate)

	public String getBaseDt() {
		return baseDt;
	}

	public void setBaseDt(String baseDt) {
		this.baseDt = baseDt;
	}

	public String getHdayYn() {
		return hdayYn;
	}

	public void setHdayYn(String hdayYn) {
		this.hdayYn = hdayYn;
	}

	public String getBizDt() {
		return bizDt;
	}

	public void setBizDt(String bizDt) {
		this.bizDt = bizDt;
	}

	public String getBefBizDt() {
		return befBizDt;
	}

	public void setBefBizDt(String befBizDt) {
		this.befBizDt = befBizDt;
	}

	public String getAftBizDt() {
		return aftBizDt;
	}

	public void setAftBizDt(String aftBizDt) {
		this.aftBizDt = aftBizDt;
	}

	public String getAftCntBizDt() {
		return aftCntBizDt;
	}

	public void setAftCntBizDt(String aftCntBizDt) {
		this.aftCntBizDt = aftCntBizDt;
	}

	public String getBefCntBizDt() {
		return befCntBizDt;
	}

	public void setBefCntBizDt(String befCntBizDt) {
		this.befCntBizDt = befCntBizDt;
	}

	public String getMonthLastDt() {
		return monthLastDt;
	}

	public void setMonthLastDt(String monthLastDt) {
		this.monthLastDt = monthLastDt;
	}

	public String getMonthLastBizDt() {
		return monthLastBizDt;
	}

	public void setMonthLastBizDt(String monthLastBizDt) {
		this.monthLastBizDt = monthLastBizDt;
	}
}
