package bxm.example.service;

import bxm.omm.annotation.OmmField;

/**
 * 직원 전문 변환 출력: 읽은 직원 정보와 그것을 다시 만든 두 전문
 */
public class SSMP1005AOut extends SSMP1001AOut {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 100)
	private String delimitedMsg; // 구분자 전문
	@OmmField(length = 100)
	private String fixedMsg; // 고정길이 전문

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
