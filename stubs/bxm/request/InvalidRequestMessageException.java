/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 요청 전문을 해석할 수 없는 경우. 해석된 헤더가 있으면 함께 가진다.
 */
public class InvalidRequestMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ContextHeader contextHeader;

	public InvalidRequestMessageException(String message) {
		this(message, null, null);
	}

	public InvalidRequestMessageException(String message, Throwable cause) {
		this(message, null, cause);
	}

	public InvalidRequestMessageException(String message, ContextHeader contextHeader, Throwable cause) {
		super(message, cause);
		this.contextHeader = contextHeader;
	}

	public ContextHeader getContextHeader() {
		return contextHeader;
	}
}
