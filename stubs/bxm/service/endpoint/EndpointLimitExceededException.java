/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.service.endpoint;

/**
 * 요청 전문이 엔드포인트 한도를 넘은 경우.
 */
public class EndpointLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	public EndpointLimitExceededException(String message, long limit) {
		super(message + " (limit " + limit + " bytes)");
	}
}
