/*
 * Output of the employee query, also used by SSMP1005A as the layout for parsing and rebuilding
 * employee messages.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 조회 출력
 */
public class SSMP1001AOut extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호
	/**
	 * SSMP1001A produces 9 characters ("EMP" plus six digits) for numbers up to 999999, within the
	 * 20 allowed.
	 */
	@OmmField(length = 20)
	private String feduEmpNm; // 직원명
	/**
	 * Three characters fit "D" plus the two digits SSMP1001A derives for non-negative numbers.
	 */
	@OmmField(length = 3)
	private String deptCd; // 부서코드

	public int getFeduEmpNo() {
		return feduEmpNo;
	}

	public void setFeduEmpNo(int feduEmpNo) {
		this.feduEmpNo = feduEmpNo;
	}

	public String getFeduEmpNm() {
		return feduEmpNm;
	}

	public void setFeduEmpNm(String feduEmpNm) {
		this.feduEmpNm = feduEmpNm;
	}

	public String getDeptCd() {
		return deptCd;
	}

	public void setDeptCd(String deptCd) {
		this.deptCd = deptCd;
	}
}
