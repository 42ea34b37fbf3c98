package bxm.example.service;

import bxm.omm.mapper.IOmmMapper;

/**
 * 직원 조회 채널 출력 매퍼 (BXM_INF_MAPPING OUTPUT_MAP_ID): 서비스 출력 -> 인터페이스 출력
 */
public class SSMP1001AInfOutMapper implements IOmmMapper<SSMP1001AOut, SSMP1001AInfOut> {

	public SSMP1001AInfOut map(SSMP1001AOut source, SSMP1001AInfOut target) {
		target.setFeduEmpNo(source.getFeduEmpNo());
		target.setFeduEmpNm(source.getFeduEmpNm());
		target.setEmpDesc(source.getFeduEmpNm() + " " + source.getDeptCd());
		return target;
	}
}
