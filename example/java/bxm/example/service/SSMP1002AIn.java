package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 연계 호출 입력
 */
public class SSMP1002AIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 14)
	private String calleeTrxCd; // 피호출 거래코드
	@OmmField(length = 1)
	private String callMode; // 호출 방식 (S: 동기, A: 비동기, W: 비동기 후 대기)
	@OmmField(length = 10)
	private int feduEmpNo; // 피호출 거래의 직원번호

	public String getCalleeTrxCd() {
		return calleeTrxCd;
	}

	public void setCalleeTrxCd(String calleeTrxCd) {
		this.calleeTrxCd = calleeTrxCd;
	}

	public String getCallMode() {
		return callMode;
	}

	public void setCallMode(String callMode) {
		this.callMode = callMode;
	}

	public int getFeduEmpNo() {
		return feduEmpNo;
	}

	public void setFeduEmpNo(int feduEmpNo) {
		this.feduEmpNo = feduEmpNo;
	}
}
