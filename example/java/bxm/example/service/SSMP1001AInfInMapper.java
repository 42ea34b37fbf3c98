package bxm.example.service;

import bxm.omm.mapper.IOmmMapper;

/**
 * 직원 조회 채널 입력 매퍼 (BXM_INF_MAPPING INPUT_MAP_ID): 인터페이스 입력 -> 서비스 입력
 */
public class SSMP1001AInfInMapper implements IOmmMapper<SSMP1001AInfIn, SSMP1001AIn> {

	public SSMP1001AIn map(SSMP1001AInfIn source, SSMP1001AIn target) {
		target.setFeduEmpNo(source.getFeduEmpNo());
		return target;
	}
}
