/*
 * Checked business exception that carries a message code with basic and detail arguments, exposed
 * through SystemMessageSupport.
 */
package bxm.dft.app;

import bxm.app.ApplicationException;
import bxm.instance.SystemMessageSupport;

/**
 * 메시지 코드를 가진 업무 예외(checked).
 * <br>
 * 예외 해석기(DefaultExceptionResolver)가 메시지 코드와 인자로 응답 메시지를 만든다.
 */
public class DefaultApplicationException extends ApplicationException implements SystemMessageSupport {

	private static final long serialVersionUID = 4126390172745591520L;

	private final String messageCode;
	private final Object[] basicArguments;
	private final Object[] detailArguments;

	public DefaultApplicationException(String messageCode, Object[] basicArguments, Object[] detailArguments, Throwable cause) {
		// The message joins the code and the detail arguments. Example: "BXME00001" with {"a", 1}
		// gives "BXME00001 [a, 1]"; a null array gives "BXME00001 null".
		super(messageCode + " " + java.util.Arrays.toString(detailArguments), cause);
		this.messageCode = messageCode;
		// Null argument arrays become empty arrays, so the getters never return null. Arrays
		// passed in are kept as given, not copied.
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
