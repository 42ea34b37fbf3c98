package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 조회 채널 인터페이스 입력 (BXM_INF_MAPPING INPUT_CLASS_NM)
 */
public class SSMP1001AInfIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호
	@OmmField(length = 12)
	private String chlRefNo; // 채널 참조번호 (서비스 입력에 없음)

	public int getFeduEmpNo() {
		return feduEmpNo;
	}

	public void setFeduEmpNo(int feduEmpNo) {
		this.feduEmpNo = feduEmpNo;
	}

	public String getChlRefNo() {
		return chlRefNo;
	}

	public void setChlRefNo(String chlRefNo) {
		this.chlRefNo = chlRefNo;
	}
}
