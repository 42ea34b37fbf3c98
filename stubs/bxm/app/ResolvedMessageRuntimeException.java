/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.app;

import bxm.instance.message.Message;

/**
 * 이미 해석된 메시지를 가진 unchecked 예외.
 */
public class ResolvedMessageRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageCode;
	private final Message resolvedMessage;

	public ResolvedMessageRuntimeException(String messageCode, Message resolvedMessage, Throwable cause) {
		super(resolvedMessage == null ? messageCode : resolvedMessage.getBasicMessage(), cause);
		this.messageCode = messageCode;
		this.resolvedMessage = resolvedMessage;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public Message getResolvedMessage() {
		return resolvedMessage;
	}
}
