/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.log4j;

/**
 * 로그 이벤트에 담기는 서비스 컨텍스트 정보를 다루는 log4j 구성요소의 표지.
 */
public interface IBxmContextConstants {
}
