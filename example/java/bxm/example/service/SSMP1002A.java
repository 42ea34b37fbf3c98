package bxm.example.service;

import bxm.container.AsyncResponse;
import bxm.dft.service.DefaultServiceExecutor;
import bxm.omm.root.IOmmObject;

/**
 * 예제 서비스: 연계 호출 (거래코드 SSMP1002A00100)
 */
public class SSMP1002A {

	/** 비동기 호출의 대기열 등록과 결과 대기 시간 (밀리초) */
	private static final long TIMEOUT = 5000;

	/**
	 * 입력의 피호출 거래코드를 호출 방식(S: 동기, A: 비동기, W: 비동기 후 대기)으로 실행하고 그 출력을 돌려준다.
	 * 피호출 거래의 입력은 직원 조회 입력(feduEmpNo)이다. 비동기 호출은 출력이 없다.
	 */
	public IOmmObject ssmp1002a001(SSMP1002AIn in) throws Throwable {
		SSMP1001AIn calleeIn = new SSMP1001AIn();
		calleeIn.setFeduEmpNo(in.getFeduEmpNo());
		if ("A".equals(in.getCallMode())) {
			DefaultServiceExecutor.executeAsync(in.getCalleeTrxCd(), calleeIn, TIMEOUT);
			return null;
		}
		if ("W".equals(in.getCallMode())) {
			AsyncResponse<IOmmObject> response = DefaultServiceExecutor.executeAsyncForWait(in.getCalleeTrxCd(), calleeIn, TIMEOUT);
			return response.get(TIMEOUT);
		}
		return DefaultServiceExecutor.execute(in.getCalleeTrxCd(), calleeIn);
	}
}
