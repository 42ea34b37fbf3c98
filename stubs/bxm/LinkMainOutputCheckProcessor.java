/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm;

import bxm.omm.root.IOmmObject;

/**
 * 연동거래 출력 확인 처리기: 서비스 실행 후 대신할 출력을 돌려준다 (null 이면 서비스의 출력을 쓴다).
 */
public interface LinkMainOutputCheckProcessor {

	IOmmObject postLink(IOmmObject responseData, Exception ex) throws Exception;
}
