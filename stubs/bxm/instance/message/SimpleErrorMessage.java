/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance.message;

/**
 * 원인 예외를 함께 가진 메시지.
 */
public class SimpleErrorMessage implements Message {

	private final Message message;
	private final Throwable cause;

	public SimpleErrorMessage(Message message, Throwable cause) {
		this.message = message;
		this.cause = cause;
	}

	public String getCode() {
		return message.getCode();
	}

	public String getBasicMessage() {
		return message.getBasicMessage();
	}

	public String getDetailMessage() {
		return message.getDetailMessage();
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return message.toString();
	}
}
