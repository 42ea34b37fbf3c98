package bxm.example.service;

import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;

/**
 * 직원 전문 변환 입력: 구분자 전문 또는 고정길이 전문(SSMP1001AOut 레이아웃)
 */
public class SSMP1005AIn extends AbstractOmmObject {

	private static final long serialVersionUID = 1L;

	@OmmField(length = 1)
	private String delimiter; // 구분자
	@OmmField(length = 100)
	private String delimitedMsg; // 구분자 전문
	@OmmField(length = 100)
	private String fixedMsg; // 고정길이 전문 (있으면 이것을 읽는다)

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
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
