/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance.message;

import java.io.Serializable;
import java.util.Locale;

public class SimpleMessage implements Message, Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final Locale locale;
	private final String basicMessage;
	private final String detailMessage;

	public SimpleMessage(String code, Locale locale, String basicMessage, String detailMessage) {
		this.code = code;
		this.locale = locale;
		this.basicMessage = basicMessage;
		this.detailMessage = detailMessage;
	}

	public String getCode() {
		return code;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getBasicMessage() {
		return basicMessage;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	@Override
	public String toString() {
		return "[" + code + "] " + basicMessage + " / " + detailMessage;
	}
}
