package bxm.example.service;

import bxm.common.util.StringUtils;
import bxm.dft.util.DefaultOmmUtils;

/**
 * 예제 서비스: 직원 전문 변환 (거래코드 SSMP1005A00100)
 * <br>
 * 고정길이 전문이 있으면 그것을, 없으면 구분자 전문을 직원 정보(SSMP1001AOut)로 읽고
 * 그 직원 정보를 구분자 전문과 고정길이 전문으로 다시 만든다. 구분자가 없으면 '|' 이다.
 */
public class SSMP1005A {

	public SSMP1005AOut ssmp1005a001(SSMP1005AIn in) {
		char delimiter = StringUtils.hasLength(in.getDelimiter()) ? in.getDelimiter().charAt(0) : '|';
		SSMP1001AOut emp = StringUtils.hasText(in.getFixedMsg())
				? DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, in.getFixedMsg())
				: DefaultOmmUtils.msgToOmm(SSMP1001AOut.class, in.getDelimitedMsg(), delimiter);
		SSMP1005AOut out = new SSMP1005AOut();
		out.setFeduEmpNo(emp.getFeduEmpNo());
		out.setFeduEmpNm(emp.getFeduEmpNm());
		out.setDeptCd(emp.getDeptCd());
		out.setDelimitedMsg(DefaultOmmUtils.ommToMsg(emp, delimiter));
		out.setFixedMsg(DefaultOmmUtils.ommToMsg(emp));
		return out;
	}
}
