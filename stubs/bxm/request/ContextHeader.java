/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.instance.message.Message;

import java.util.Locale;
import java.util.Map;

/**
 * 요청 전문의 시스템 헤더.
 */
public interface ContextHeader {

	/** 요청 처리 중 공유하는 데이터 (모듈이 키를 정한다) */
	Map<Object, Object> getDataContainer();

	String getUuid();

	void setUuid(String uuid);

	String getTransactionCode();

	/** 응답결과 코드 (EndpointResult.codeString) */
	String getReturnCode();

	/** 요청한 클라이언트 주소 */
	String getRemoteAddr();

	String getApplication();

	String getService();

	String getOperation();

	Locale getLocale();

	/** 응답 메시지를 더한다. 더 담을 수 없으면 false. */
	boolean addMessage(Message message);

	void setMessageCode(String messageCode);

	void setFirstMessage(String message);

	void setFirstDetailMessage(String message);

	void setTraceMessage(String traceMessage);

	boolean isErrorMessageProcessed();

	void setErrorMessageProcessed(boolean processed);

	/** 요청한 클라이언트의 주소 */
	void setRemoteAddr(String remoteAddr);
}
