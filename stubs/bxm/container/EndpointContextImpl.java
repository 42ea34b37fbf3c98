/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 엔드포인트 처리 문맥의 기본 구현.
 */
public class EndpointContextImpl implements EndpointContext {
}
