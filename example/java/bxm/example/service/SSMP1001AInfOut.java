/*
 * Channel-facing employee output, filled by SSMP1001AInfOutMapper from the service output.
 */
package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 조회 채널 인터페이스 출력 (BXM_INF_MAPPING OUTPUT_CLASS_NM)
 */
public class SSMP1001AInfOut extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호
	@OmmField(length = 20)
	private String feduEmpNm; // 직원명
	/**
	 * The mapper joins name and department with a space. Example: "EMP000042" and "D42" give
	 * "EMP000042 D42", 13 of the 30 characters.
	 */
	@OmmField(length = 30)
	private String empDesc; // 직원 설명 (매퍼가 채운다)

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

	public String getEmpDesc() {
		return empDesc;
	}

	public void setEmpDesc(String empDesc) {
		this.empDesc = empDesc;
	}
}
