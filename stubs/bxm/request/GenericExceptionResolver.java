/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.instance.SystemMessageSupport;
import bxm.instance.message.Message;
import bxm.instance.message.SimpleErrorMessage;
import bxm.instance.message.SimpleMessage;
import bxm.instance.message.SystemMessageResolver;

/**
 * 예외 해석기가 지정되지 않았을 때 쓰는 기본 해석기.
 * 시스템 메시지를 가진 예외는 그 코드와 인자로, 그 밖의 예외는 예외 메시지로 헤더에 오류 메시지를 채운다.
 */
public class GenericExceptionResolver implements ExceptionResolver {

	@Override
	public void resolveExceptionMessages(ContextHeader header, Throwable th) {
		Message message;
		if (th instanceof SystemMessageSupport) {
			SystemMessageSupport sms = (SystemMessageSupport) th;
			message = SystemMessageResolver.resolveMessage(sms.getMessageCode(), sms.getBasicArguments(), sms.getDetailArguments(),
					header.getLocale());
		} else {
			message = new SimpleMessage(null, header.getLocale(), String.valueOf(th.getMessage()), th.getClass().getName());
		}
		message = new SimpleErrorMessage(message, th);
		if (!header.addMessage(message)) {
			header.setMessageCode(message.getCode());
			header.setFirstMessage(message.getBasicMessage());
			header.setFirstDetailMessage(message.getDetailMessage());
		}
		header.setErrorMessageProcessed(true);
	}
}
