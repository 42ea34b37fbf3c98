/*
 * Input for the remote employee query: the employee number and an optional remote transaction
 * code.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 원격 직원 조회 입력
 */
public class SSMP1004AIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Same 10-character number width as SSMP1001AIn.
	 */
	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호
	/**
	 * Fourteen characters match the header's transaction code width.
	 */
	@OmmField(length = 14)
	private String calleeTrxCd; // 원격 거래코드 (없으면 SSMP1001A00100)

	public int getFeduEmpNo() {
		return feduEmpNo;
	}

	public void setFeduEmpNo(int feduEmpNo) {
		this.feduEmpNo = feduEmpNo;
	}

	public String getCalleeTrxCd() {
		return calleeTrxCd;
	}

	public void setCalleeTrxCd(String calleeTrxCd) {
		this.calleeTrxCd = calleeTrxCd;
	}
}
