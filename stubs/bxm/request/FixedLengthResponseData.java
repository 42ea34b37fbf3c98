/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 이미 만들어진 고정길이 응답 본문. 그대로 응답에 쓴다.
 */
public interface FixedLengthResponseData {

	byte[] getResponseMessage();
}
