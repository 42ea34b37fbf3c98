/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import bxm.app.Application;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.util.Map;

/**
 * 해석된 요청: 헤더, 입력 객체, 실행할 애플리케이션/서비스/오퍼레이션.
 */
public class ResolvedRequest {

	public Application application;
	public Service service;
	public ServiceOperation serviceOperation;
	public ContextHeader header;
	public Object requestData;
	public Map<String, Object> attributes;
	public byte[] requestMessage;
	public RequestTrace.MessageType messageType;
	public String encoding;
	public String trxCode;
	public String linkTrxTypeCd;
	public String linkCtrlFqn;
	public boolean healthCheckTran;
	public String nodeName;
	public String containerName;
	public String contextName;
	public long requestTime;

	private Throwable existingException;

	public ResolvedRequest(Application application, Service service, ServiceOperation serviceOperation, ContextHeader header,
			Object requestData, RequestTrace.MessageType messageType) {
		this(application, service, serviceOperation, header, requestData, null, null, messageType, null);
	}

	public ResolvedRequest(Application application, Service service, ServiceOperation serviceOperation, ContextHeader header,
			Object requestData, Map<String, Object> attributes, byte[] requestMessage, RequestTrace.MessageType messageType) {
		this(application, service, serviceOperation, header, requestData, attributes, requestMessage, messageType, null);
	}

	public ResolvedRequest(Application application, Service service, ServiceOperation serviceOperation, ContextHeader header,
			Object requestData, Map<String, Object> attributes, byte[] requestMessage, RequestTrace.MessageType messageType,
			String encoding) {
		this(application, service, serviceOperation, header, requestData, attributes, requestMessage, messageType, encoding, null, null);
	}

	/**
	 * 해석에 실패한 요청. 예외 해석기가 있으면 헤더에 오류 메시지를 채운다.
	 */
	public ResolvedRequest(Application application, Service service, ServiceOperation serviceOperation, ContextHeader header,
			Object requestData, Map<String, Object> attributes, byte[] requestMessage, RequestTrace.MessageType messageType,
			String encoding, Throwable existingException, ExceptionResolver exceptionResolver) {
		this.application = application;
		this.service = service;
		this.serviceOperation = serviceOperation;
		this.header = header;
		this.requestData = requestData;
		this.attributes = attributes;
		this.requestMessage = requestMessage;
		this.messageType = messageType;
		this.encoding = encoding;
		this.existingException = existingException;
		if (existingException != null && exceptionResolver != null && header != null && !header.isErrorMessageProcessed()) {
			exceptionResolver.resolveExceptionMessages(header, existingException);
		}
	}

	public Throwable getExistingException() {
		return existingException;
	}

	public void copy(ResolvedRequest other) {
		application = other.application;
		service = other.service;
		serviceOperation = other.serviceOperation;
		header = other.header;
		requestData = other.requestData;
		attributes = other.attributes;
		requestMessage = other.requestMessage;
		messageType = other.messageType;
		encoding = other.encoding;
		trxCode = other.trxCode;
		linkTrxTypeCd = other.linkTrxTypeCd;
		linkCtrlFqn = other.linkCtrlFqn;
		healthCheckTran = other.healthCheckTran;
		nodeName = other.nodeName;
		containerName = other.containerName;
		contextName = other.contextName;
		requestTime = other.requestTime;
		existingException = other.existingException;
	}
}
