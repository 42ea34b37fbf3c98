/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.container.ApplicationContainerLoader;

/**
 * 서비스 처리 결과.
 */
public class ResolvedResponse {

	public ContextHeader header;
	public Object responseData;
	public EndpointResult endpointResult;
	public RequestTrace.MessageType messageType;
	public long elapsedTime;
	public String nodeName;
	public String containerName;
	public String contextName;

	private Throwable existingException;

	public ResolvedResponse(ContextHeader header, Object responseData, EndpointResult endpointResult, RequestTrace.MessageType messageType) {
		this(header, responseData, endpointResult, null, messageType, null);
	}

	/**
	 * 오류 응답. 현재 컨테이너에 설정된 예외 해석기가 헤더에 오류 메시지를 채운다.
	 */
	public ResolvedResponse(ContextHeader header, Object responseData, EndpointResult endpointResult, Throwable th,
			RequestTrace.MessageType messageType) {
		this(header, responseData, endpointResult, th, messageType, ApplicationContainerLoader.getCurrentApplicationContainer().newExceptionResolver());
	}

	public ResolvedResponse(ContextHeader header, Object responseData, EndpointResult endpointResult,
			RequestTrace.MessageType messageType, ExceptionResolver exceptionResolver) {
		this(header, responseData, endpointResult, null, messageType, exceptionResolver);
	}

	/**
	 * 오류 응답. 예외 해석기가 헤더에 오류 메시지를 채운다 (이미 채워졌으면 그대로 둔다).
	 */
	public ResolvedResponse(ContextHeader header, Object responseData, EndpointResult endpointResult, Throwable th,
			RequestTrace.MessageType messageType, ExceptionResolver exceptionResolver) {
		this.header = header;
		this.responseData = responseData;
		this.endpointResult = endpointResult;
		this.messageType = messageType;
		this.existingException = th;
		if (th != null && exceptionResolver != null && !header.isErrorMessageProcessed()) {
			exceptionResolver.resolveExceptionMessages(header, th);
		}
	}

	public EndpointResult getEndpointResult() {
		return endpointResult;
	}

	public Throwable getExistingException() {
		return existingException;
	}

	/**
	 * 현재 컨테이너에 설정된 예외 해석기로 헤더에 오류 메시지를 채운다.
	 */
	public static void resolveExceptionMessages(ContextHeader header, Throwable th) {
		ApplicationContainerLoader.getCurrentApplicationContainer().newExceptionResolver().resolveExceptionMessages(header, th);
	}
}
