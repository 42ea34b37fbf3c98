/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm;

import bxm.omm.root.IOmmObject;

/**
 * 연동거래 주 제어 처리기: 요청된 거래 대신 실행할 거래코드를 돌려준다.
 */
public interface LinkMainControlProcessor {

	String preLink(IOmmObject txIn) throws Exception;
}
