/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.service.endpoint;

import bxm.container.ApplicationContainer;
import bxm.container.GenericServiceExecutor;
import bxm.common.util.StringUtils;
import bxm.request.ContextHeader;
import bxm.request.EndpointMessageType;
import bxm.request.EndpointResult;
import bxm.request.ExceptionResolver;
import bxm.request.InvalidRequestMessageException;
import bxm.request.JsonMessageResolver;
import bxm.request.RequestInterceptor;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 전문 유형별로 요청을 해석하고 서비스를 실행한 뒤 같은 유형으로 응답을 쓰는 엔드포인트.
 * 처리 순서는 모듈의 DefaultControllerServiceEndpoint.doServiceInternal 과 같다.
 */
public class GenericServiceEndpoint implements ServiceEndpoint {

	private Logger logger = LoggerFactory.getLogger(GenericServiceEndpoint.class);

	private ApplicationContainer container;
	private Class<?> headerClass;
	private RequestResolver requestResolver;
	private ResponseResolver responseResolver;
	private RequestInterceptor requestInterceptor;
	private RequestTrace requestTrace;
	private ExceptionResolver exceptionResolver;

	public void init(ApplicationContainer container) throws Exception {
		this.container = container;
		headerClass = Thread.currentThread().getContextClassLoader().loadClass(container.getRequestHeaderClassName());
		requestResolver = (RequestResolver) container.newInstance(container.getRequestResolverClassName());
		responseResolver = (ResponseResolver) container.newInstance(container.getResponseResolverClassName());
		responseResolver.setHeaderFieldProperties(container.getHeaderFieldProperties());
		if (StringUtils.hasText(container.getRequestInterceptorClassName())) {
			requestInterceptor = (RequestInterceptor) container.newInstance(container.getRequestInterceptorClassName());
		}
		requestTrace = (RequestTrace) container.newInstance(container.getRequestTraceClassName());
		exceptionResolver = container.newExceptionResolver();
	}

	public void doService(ServiceEndpointParameter sep) throws Throwable {
		long reqTime = System.currentTimeMillis();
		EndpointMessageType messageType = sep.getMessageType();
		byte[] message = sep.getInByteArray() != null ? sep.getInByteArray() : readAll(sep.getInStream());
		setContentType(messageType, sep);
		ResolvedRequest request = null;
		ResolvedResponse response = null;
		Throwable error = null;

		try {
			if (message.length > sep.getLimit()) {
				throw new EndpointLimitExceededException("endpoint input stream is over the limit", sep.getLimit());
			}
			request = resolveRequest(messageType, new ByteArrayInputStream(message), sep);
		} catch (Throwable th) {
			error = th;
			request = failedRequest(messageType, sep, th);
		}
		request.requestTime = reqTime;

		try {
			if (container.isImageLogging()) {
				requestTrace.traceRequestMessage(container.getDataSoruce(), request, message);
			}
			if (error == null) {
				if (requestInterceptor != null && requestInterceptor.afterResolvingRequest(responseResolver, sep.getOutStream(),
						messageType, sep.getEncoding(), request)) {
					return;
				}
				if (requestInterceptor != null) {
					requestInterceptor.preProcess(request);
				}
				Object result = GenericServiceExecutor.execute(container, request);
				response = new ResolvedResponse(request.header, result, EndpointResult.RETURN_OK, request.messageType, exceptionResolver);
				if (requestInterceptor != null) {
					requestInterceptor.postProcess(request, response);
				}
			}
		} catch (Throwable th) {
			error = error == null ? th : error;
			response = null;
			logger.error("service for request is failed.", th);
		}
		if (response == null) {
			response = new ResolvedResponse(request.header, null, error instanceof RuntimeException || error instanceof Error
					? EndpointResult.RETURN_PLATFORM_ERROR : EndpointResult.RETURN_SERVICE_ERROR, error, request.messageType, exceptionResolver);
		}
		response.nodeName = container.getNodeName();
		response.containerName = container.getContainerName();
		response.contextName = container.getContextName();
		response.elapsedTime = System.currentTimeMillis() - reqTime;

		try {
			if (requestInterceptor != null) {
				requestInterceptor.beforeResolvingResponse(request, response, error, container.getDataSoruce());
				requestInterceptor.setResponseHeaderData(response);
			}
			ByteArrayOutputStream out;
			try {
				out = writeResponse(messageType, request, response);
			} catch (Exception e) {
				// 응답을 만들지 못하면 새 헤더로 플랫폼 오류 응답을 만든다.
				logger.error("build service response stream failed.", e);
				response = new ResolvedResponse((ContextHeader) headerClass.newInstance(), null, EndpointResult.RETURN_PLATFORM_ERROR, e,
						request.messageType, exceptionResolver);
				if (requestInterceptor != null) {
					requestInterceptor.setResponseHeaderData(response);
				}
				out = writeResponse(messageType, request, response);
			}
			out.writeTo(sep.getOutStream());
			sep.getOutStream().flush();
		} finally {
			if (requestInterceptor != null) {
				requestInterceptor.afterCompletion(request, response, error);
			}
		}
	}

	private ByteArrayOutputStream writeResponse(EndpointMessageType messageType, ResolvedRequest request, ResolvedResponse response)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resolveResponse(messageType, request, response, out);
		if (container.isImageLogging()) {
			requestTrace.traceResponseMessage(container.getDataSoruce(), request, response, out.toByteArray());
		}
		return out;
	}

	private ResolvedRequest resolveRequest(EndpointMessageType messageType, InputStream in, ServiceEndpointParameter sep) throws Throwable {
		ResolvedRequest request;
		try {
			switch (messageType) {
			case FLD:
				request = requestResolver.resolveFldRequest(headerClass, in, sep.getEncoding(), container, sep.getRemoteAddr());
				break;
			case JSON:
				request = ((JsonMessageResolver) requestResolver).resolveJsonRequest(headerClass, in, container, sep.getRemoteAddr());
				break;
			case XML:
				request = requestResolver.resolveXmlRequest(headerClass, in, sep.getEncoding(), container, sep.getRemoteAddr());
				break;
			case SERIALIZED_OBJ:
				request = requestResolver.resolveSerializedObjectRequest(headerClass, in, container, sep.getRemoteAddr());
				break;
			default:
				throw new InvalidRequestMessageException("message type [" + messageType + "] is not supported.");
			}
		} catch (Throwable th) {
			logger.error("Resolving request is failed. ", th);
			throw th;
		}
		setNames(request);
		if (request.encoding == null) {
			// 인코딩을 정하지 않은 해석기의 요청은 엔드포인트의 인코딩을 쓴다.
			request.encoding = sep.getEncoding();
		}
		return request;
	}

	/**
	 * 해석에 실패한 요청. 예외가 가진 헤더가 없으면 기본값 헤더를 만든다.
	 */
	private ResolvedRequest failedRequest(EndpointMessageType messageType, ServiceEndpointParameter sep, Throwable th) throws Exception {
		ContextHeader header = th instanceof InvalidRequestMessageException ? ((InvalidRequestMessageException) th).getContextHeader() : null;
		if (header == null) {
			header = (ContextHeader) headerClass.newInstance();
		}
		ResolvedRequest request = new ResolvedRequest(null, null, null, header, null, null, null, traceMessageType(messageType),
				sep.getEncoding(), th, requestResolver instanceof ExceptionResolver ? (ExceptionResolver) requestResolver : null);
		setNames(request);
		return request;
	}

	private void resolveResponse(EndpointMessageType messageType, ResolvedRequest request, ResolvedResponse response,
			ByteArrayOutputStream out) throws Exception {
		switch (messageType) {
		case FLD:
			responseResolver.resolveFldResponse(request, response, out, request.encoding);
			break;
		case JSON:
			((JsonMessageResolver) responseResolver).resolveJsonResponse(request, response, out);
			break;
		case XML:
			responseResolver.resolveXmlResponse(request, response, out, request.encoding);
			break;
		case SERIALIZED_OBJ:
			responseResolver.resolveSerializedObjectResponse(request, response, out);
			break;
		default:
			throw new InvalidRequestMessageException("message type [" + messageType + "] is not supported.");
		}
	}

	private void setContentType(EndpointMessageType messageType, ServiceEndpointParameter sep) {
		String[] contentTypes = { "application/octet-stream", "application/json;charset=UTF-8", "application/xml", "application/octet-stream",
				"application/x-java-serialized-object", "application/octet-stream" };
		if (sep.getHttpServletResponse() != null) {
			sep.getHttpServletResponse().setContentType(contentTypes[messageType.ordinal()]);
		}
	}

	private void setNames(ResolvedRequest request) {
		request.nodeName = container.getNodeName();
		request.containerName = container.getContainerName();
		request.contextName = container.getContextName();
	}

	private static RequestTrace.MessageType traceMessageType(EndpointMessageType messageType) {
		switch (messageType) {
		case BINARY:
			return RequestTrace.MessageType.BIN;
		default:
			return RequestTrace.MessageType.valueOf(messageType.name());
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bout.write(buffer, 0, read);
		}
		return bout.toByteArray();
	}
}
