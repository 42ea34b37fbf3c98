/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 도메인 구분을 가진 헤더.
 */
public interface EnableDomainContextHeader extends ContextHeader {

	String getDomainId();
}
