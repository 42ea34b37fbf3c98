/*
 * Unchecked exception that carries a message code with basic and detail arguments.
 */
package bxm.dft.app;

import bxm.instance.SystemMessageSupport;

/**
 * 메시지 코드를 가진 시스템 예외.
 * <br>
 * 예외 해석기(DefaultExceptionResolver)가 메시지 코드와 인자로 응답 메시지를 만든다.
 * 메시지 문자열만 주면 그 문자열이 상세 메시지 인자가 된다.
 */
public class DefaultRuntimeException extends RuntimeException implements SystemMessageSupport {

	private static final long serialVersionUID = -2617458413377012742L;

	private final String messageCode;
	private final Object[] basicArguments;
	private final Object[] detailArguments;

	/**
	 * Delegates with no cause.
	 */
	public DefaultRuntimeException(String messageCode, String message) {
		this(messageCode, message, null);
	}

	public DefaultRuntimeException(String messageCode, String message, Throwable cause) {
		// The plain message becomes the exception message.
		super(message, cause);
		this.messageCode = messageCode;
		this.basicArguments = new Object[] {};
		// The message becomes the only detail argument and there are no basic arguments. Example:
		// ("BXME30000", "x failed") gives detail arguments {"x failed"}.
		this.detailArguments = new Object[] { message };
	}

	public DefaultRuntimeException(String messageCode, Object[] basicArguments, Object[] detailArguments) {
		// Example: code "BXME30000" with details {"k"} gives the message "BXME30000 [k]"; this
		// constructor sets no cause.
		super(messageCode + " " + java.util.Arrays.toString(detailArguments));
		this.messageCode = messageCode;
		// Nulls become empty arrays, so the getters never return null.
		this.basicArguments = basicArguments == null ? new Object[] {} : basicArguments;
		this.detailArguments = detailArguments == null ? new Object[] {} : detailArguments;
	}

	@Override
	public String getMessageCode() {
		return messageCode;
	}

	@Override
	public Object[] getBasicArguments() {
		return basicArguments;
	}

	@Override
	public Object[] getDetailArguments() {
		return detailArguments;
	}
}
