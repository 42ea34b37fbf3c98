/*
 * Input for the employee query, holding only the employee number.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 조회 입력
 */
public class SSMP1001AIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A fixed-length layout gives the number 10 characters.
	 */
	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호

	public int getFeduEmpNo() {
		return feduEmpNo;
	}

	public void setFeduEmpNo(int feduEmpNo) {
		this.feduEmpNo = feduEmpNo;
	}
}
