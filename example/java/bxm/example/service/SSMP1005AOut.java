package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 전문 변환 출력: 읽은 직원 정보(SSMP1001AOut 의 항목)와 그것을 다시 만든 두 전문
 * <br>
 * 레이아웃은 @OmmField 를 선언한 가장 아래 클래스의 것이므로 직원 항목도 여기에 선언한다.
 */
public class SSMP1005AOut extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 10)
	private int feduEmpNo; // 직원번호
	@OmmField(length = 20)
	private String feduEmpNm; // 직원명
	@OmmField(length = 3)
	private String deptCd; // 부서코드
	@OmmField(length = 100)
	private String delimitedMsg; // 구분자 전문
	@OmmField(length = 100)
	private String fixedMsg; // 고정길이 전문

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

	public String getDelimitedMsg() {
		return delimitedMsg;
	}

	public void setDelimitedMsg(String delimitedMsg) {
		this.delimitedMsg = delimitedMsg;
	}

	public String getFixedMsg() {
		return fixedMsg;
	}

	public void setFixedMsg(String fixedMsg) {
		this.fixedMsg = fixedMsg;
	}
}
