/*
 * Builds an employee record from the employee number alone, with no data access.
 */
package bxm.example.service;

import bxm.container.annotation.BxmBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 예제 서비스: 직원 조회 (거래코드 SSMP1001A00100)
 */
@BxmBean
public class SSMP1001A {

	private static Logger logger = LoggerFactory.getLogger(SSMP1001A.class);

	/**
	 * 직원번호로 직원명과 부서코드를 만든다.
	 */
	public SSMP1001AOut ssmp1001a001(SSMP1001AIn in) {
		// Example: feduEmpNo 42 gives name "EMP000042" and department "D42"; 7 gives "D07"; 1234
		// gives "D34", because only the remainder mod 100 is used.
		logger.info("직원 조회 입력 feduEmpNo [{}]", in.getFeduEmpNo());
		SSMP1001AOut out = new SSMP1001AOut();
		out.setFeduEmpNo(in.getFeduEmpNo());
		out.setFeduEmpNm(String.format("EMP%06d", in.getFeduEmpNo()));
		out.setDeptCd(String.format("D%02d", in.getFeduEmpNo() % 100));
		return out;
	}
}
