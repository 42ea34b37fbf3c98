/*
 * Input for the business-date calculation: a base date and a day count.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 영업일 계산 입력
 */
public class SSMP1003AIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Eight characters hold a yyyyMMdd date such as 20240131.
	 */
	@OmmField(length = 8)
	private String baseDt; // 기준일자 (yyyyMMdd)
	/**
	 * The count is passed unchanged to both calcBusinessDate calls, forward and backward.
	 */
	@OmmField(length = 5)
	private int dayCnt; // 영업일수

	public String getBaseDt() {
		return baseDt;
	}

	public void setBaseDt(String baseDt) {
		this.baseDt = baseDt;
	}

	public int getDayCnt() {
		return dayCnt;
	}

	public void setDayCnt(int dayCnt) {
		this.dayCnt = dayCnt;
	}
}
