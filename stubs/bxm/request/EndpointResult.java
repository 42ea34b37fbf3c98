/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 엔드포인트 처리 결과. 코드는 응답 헤더의 결과 코드로 쓰인다.
 */
public enum EndpointResult {

	RETURN_OK("0"), RETURN_SERVICE_ERROR("1"), RETURN_PLATFORM_ERROR("2");

	private final String code;

	private EndpointResult(String code) {
		this.code = code;
	}

	public String codeString() {
		return code;
	}
}
