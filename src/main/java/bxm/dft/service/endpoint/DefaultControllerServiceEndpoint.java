/*
 * Runs a service operation in-process from a ContextHeader plus either a Map or an IOmmObject
 * payload, and returns the operation's output in the same shape. doService delegates to
 * doServiceInternal, which resolves the request (resolveRequestMessage then resolveMvcRequest,
 * converting maps through mapToOmm), runs GenericServiceExecutor, and wraps the result or failure
 * in a ResolvedResponse. It then converts the output back through resolveResponseMessage,
 * resolveMvcResponse and ommToMap. The collaborators built in the static block are shared by all
 * calls, and an optional RequestInterceptor is called at fixed points along the way. An
 * EndpointContext is bound to the thread for the call and removed again in the finally blocks.
 */
package bxm.dft.service.endpoint;

import bxm.app.Application;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.EndpointContext;
import bxm.container.EndpointContextImpl;
import bxm.container.EndpointContextTrace;
import bxm.container.GenericServiceExecutor;
import bxm.container.LApplicationContext;
import bxm.container.support.ApplicationContainerUtils;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;
import bxm.request.EndpointMessageType;
import bxm.request.EndpointResult;
import bxm.request.ExceptionResolver;
import bxm.request.GenericExceptionResolver;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestInterceptor;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.RequestTrace.MessageType;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so the collaborators set up in the static block are shared by every call
 * and every thread.
 */
public class DefaultControllerServiceEndpoint {

	private static Logger logger = LoggerFactory.getLogger(DefaultControllerServiceEndpoint.class);
	/**
	 * Obtained once at class load; supplies the class names read below and the node, container and
	 * context names stamped on requests and responses.
	 */
	private static ApplicationContainer container = ApplicationContainerUtils.getApplicationContainer();
	/**
	 * Header type named by the container; instantiated reflectively to produce a default header
	 * when a failed request yields none.
	 */
	private static Class<?> headerClass;
	private static RequestResolver requestResolver;
	private static ResponseResolver responseResolver;
	/**
	 * Optional; stays null when no interceptor class is configured, and each use below checks for
	 * null first.
	 */
	private static RequestInterceptor requestInterceptor;
	private static RequestTrace requestTrace;
	/**
	 * Set to the configured resolver or, when no class name is configured, to
	 * GenericExceptionResolver; passed into every ResolvedResponse built here.
	 */
	private static ExceptionResolver exceptionResolver;

	static {
		// Each type is loaded through the current thread's context class loader and built with its
		// no-argument constructor, in this order; a failure stops the sequence, so fields after
		// the failing one stay null.
		try {
			headerClass = Thread.currentThread().getContextClassLoader().loadClass(container.getRequestHeaderClassName());
			requestResolver = (RequestResolver) Thread.currentThread().getContextClassLoader()
					.loadClass(container.getRequestResolverClassName()).newInstance();
			responseResolver = (ResponseResolver) Thread.currentThread().getContextClassLoader()
					.loadClass(container.getResponseResolverClassName()).newInstance();
			// The response resolver receives the container's header field properties right after
			// creation, before any request can use it.
			responseResolver.setHeaderFieldProperties(container.getHeaderFieldProperties());

			if (StringUtils.hasText(container.getRequestInterceptorClassName())) {
				requestInterceptor = (RequestInterceptor) Thread.currentThread().getContextClassLoader()
						.loadClass(container.getRequestInterceptorClassName()).newInstance();
			}

			requestTrace = (RequestTrace) Thread.currentThread().getContextClassLoader()
					.loadClass(container.getRequestTraceClassName()).newInstance();

			if (StringUtils.hasText(container.getExceptionResolverClassName())) {
				exceptionResolver = (ExceptionResolver) Thread.currentThread().getContextClassLoader()
						.loadClass(container.getExceptionResolverClassName()).newInstance();
			} else {
				exceptionResolver = new GenericExceptionResolver();
			}
		} catch (Throwable e) {
			// Failures are only logged, so the class still loads and later calls run with whatever
			// fields were set before the failure.
			logger.error("DefaultMapServiceEndpoint initialization is failed.", e);
		}
	}

	/**
	 * Map entry point: the request map is converted to the operation's input type, and the
	 * returned value is either a map built by ommToMap or null.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> doService(ContextHeader header, Map<String, Object> requestData)
			throws ControllerServiceEndpointException {
		return (Map<String, Object>) doServiceInternal(header, requestData);
	}

	/**
	 * Object entry point: request and response objects pass through without conversion.
	 */
	public static IOmmObject doService(ContextHeader header, IOmmObject requestData)
			throws ControllerServiceEndpointException {
		return (IOmmObject) doServiceInternal(header, requestData);
	}

	protected static Object doServiceInternal(ContextHeader header, Object requestData) 
			throws ControllerServiceEndpointException {

		// The endpoint context is bound to the current thread for the whole call so the service
		// and interceptors can reach it; it is removed before the call leaves.
		EndpointContext ec = new EndpointContextImpl();
		EndpointContextTrace.setEndpointContext(ec);

		long reqTime = System.currentTimeMillis();
		ResolvedResponse resolvedResponse = null;
		// Created empty up front so the catch block can read its header even when resolution
		// fails; resolveRequestMessage fills it through copy, on failure as well as on success.
		ResolvedRequest resolvedRequest = new ResolvedRequest(null, // application,
				null, // service,
				null, // operation,
				null, // header,
				null, // requestData,
				null,
				null,
				MessageType.OBJ);

		Object result = null;
		boolean skipResponse = false;
		Throwable error = null;
		// Fixed at OBJ here, so the error path's getRequestTraceMessageType call resolves to
		// MessageType.OBJ.
		EndpointMessageType endpointMessageType = EndpointMessageType.OBJ;

		// Decides both conversions: a Map request is mapped into the input type, and the response
		// is mapped back from the output type.
		boolean useMap = (requestData instanceof Map);

		try {
			// Throws on resolution failure, but first copies an error request holding the
			// recovered header into resolvedRequest.
			resolveRequestMessage(resolvedRequest, header, requestData, useMap);

			if (requestInterceptor != null) {
				// An interceptor returning true ends the call here; the finally block then sees
				// skipResponse with no error and returns null without building a response.
				skipResponse = requestInterceptor.afterResolvingRequest(responseResolver, null, endpointMessageType,
						null, resolvedRequest);
			}

			if (skipResponse) {
				return null;
			}

			logger.info("service for request [{}] is started. START OF {}. Thread Name [{}].",
					resolvedRequest.header.getTransactionCode(), resolvedRequest.header.getTransactionCode(),
					Thread.currentThread().getName());

			logger.debug("current request trace {}/{}/{}/{}/{}/{}", header.getRemoteAddr(),
					resolvedRequest.header.getUuid(), resolvedRequest.header.getTransactionCode(),
					resolvedRequest.header.getApplication(), resolvedRequest.header.getService(),
					resolvedRequest.header.getOperation());

			// Overwrites the requestTime set by resolveRequestMessage with the time taken on
			// entry, so elapsedTime below also covers resolution.
			resolvedRequest.nodeName = container.getNodeName();
			resolvedRequest.containerName = container.getContainerName();
			resolvedRequest.contextName = container.getContextName();
			resolvedRequest.requestTime = reqTime;

			if (requestInterceptor != null) {
				requestInterceptor.preProcess(resolvedRequest);
			}

			// Runs the operation; a throwable from it or from earlier steps lands in the catch
			// below and normally becomes an error response instead of propagating.
			result = GenericServiceExecutor.execute(container, resolvedRequest);

			resolvedResponse = newResolvedResponse(resolvedRequest.header, result, resolvedRequest.messageType,
					exceptionResolver);

			if (requestInterceptor != null && resolvedResponse != null) {
				requestInterceptor.postProcess(resolvedRequest, resolvedResponse);
			}
		} catch (Throwable th) {
			logger.error("service for request is failed.", th);
			error = th;

			// resolvedRequest itself is never null here; its header is null when resolution failed
			// before any header could be recovered.
			ContextHeader cheader = (resolvedRequest == null || resolvedRequest.header == null) ? null
					: resolvedRequest.header;
			if (cheader == null && th instanceof InvalidRequestMessageException) {
				cheader = ((InvalidRequestMessageException) th).getContextHeader();
			}

			// Last resort is a blank header from headerClass; if even that fails there is no
			// header to answer with, so the call is marked skipped and the failure rethrown.
			if (cheader == null) {
				try {
					cheader = (ContextHeader) headerClass.newInstance();
				} catch (Exception e) {
					skipResponse = true;
					error = e;
					throw new ControllerServiceEndpointException(e.getMessage(), e);
				}
			}
			// The result is the executor's value if it returned before the failure, otherwise
			// null; the throwable decides between platform and service error.
			resolvedResponse = newResolvedResponse(cheader, result, getRequestTraceMessageType(endpointMessageType),
					exceptionResolver, th);

			resolvedResponse.nodeName = container.getNodeName();
			resolvedResponse.containerName = container.getContainerName();
			resolvedResponse.contextName = container.getContextName();

			// ThreadDeath is not turned into a response: marking it skipped makes the finally
			// block rethrow it wrapped.
			if (th instanceof ThreadDeath) {
				skipResponse = true;
				throw new ControllerServiceEndpointException(th.getMessage(), th);
			}
		} finally {
			// Interceptor skips and the two fatal cases end here without a response; the throw in
			// this block replaces the one raised in the catch, with the same cause.
			if (skipResponse) {
				EndpointContextTrace.removeEndpointContext();
				if (error != null) { // 응답 없이 끝낸 실패(헤더 생성 실패, ThreadDeath)는 호출자에게 던진다
					throw new ControllerServiceEndpointException(error.getMessage(), error);
				}
				return null;
			}

			// Measured from entry, so it includes resolution, execution and error handling.
			long elapsedTime = System.currentTimeMillis() - reqTime;
			resolvedResponse.elapsedTime = elapsedTime;

			// A failure while hooking or converting the response is wrapped and thrown to the
			// caller; the inner finally still logs the outcome and runs afterCompletion.
			try {
				if (requestInterceptor != null) {
					requestInterceptor.beforeResolvingResponse(resolvedRequest, resolvedResponse, error,
							container.getDataSoruce());
				}

				if (requestInterceptor != null) {
					requestInterceptor.setResponseHeaderData(resolvedResponse);
				}

				logger.debug("service for request [{}] is ended. header [{}]", resolvedResponse.header.getTransactionCode(), resolvedResponse.header);
				// Replaces resolvedResponse.responseData with the caller-facing shape, which is
				// what this method returns.
				resolveResponseMessage(resolvedRequest, resolvedResponse, endpointMessageType, useMap);
			} catch (Throwable th) {
				logger.error("build service reponse stream failed.", th);
				throw new ControllerServiceEndpointException(th.getMessage(), th);
			} finally {
				// RETURN_OK only when the executor returned normally; a caught throwable gives a
				// platform or service error code and an ERROR END log line.
				if (resolvedResponse.endpointResult == EndpointResult.RETURN_OK) {
					logger.info("service for request [{}] is ended. elapsedTime [{}]. NORMAL END OF {}. Thread Name [{}]", resolvedResponse.header.getTransactionCode(),
							elapsedTime, resolvedResponse.header.getTransactionCode(), Thread.currentThread().getName());
				} else {
					logger.info("service for request [{}] is ended. elapsedTime [{}]. ERROR END OF {}. Thread Name [{}]", resolvedResponse.header.getTransactionCode(),
							elapsedTime, resolvedResponse.header.getTransactionCode(), Thread.currentThread().getName());
				}

				if (requestInterceptor != null) {
					try {
						requestInterceptor.afterCompletion(resolvedRequest, resolvedResponse, error);
					} catch (Exception e) {
						// The context has to be removed here too, because this throw skips the
						// removal below.
						EndpointContextTrace.removeEndpointContext();
						throw new ControllerServiceEndpointException(e.getMessage(), e);
					}
				}
				
				EndpointContextTrace.removeEndpointContext();
			}
		}
		
		// For Map callers this is the converted map, or null when the operation declares no output
		// type.
		return resolvedResponse.responseData;
	}

	/**
	 * Fills the caller's resolvedRequest from resolveMvcRequest; on failure it still copies in a
	 * request carrying the throwable and the header recovered from an
	 * InvalidRequestMessageException (or a new blank one), so doServiceInternal can answer with
	 * that header, then rethrows the original error.
	 */
	protected static void resolveRequestMessage(ResolvedRequest resolvedRequest, ContextHeader header,
			Object requestData, boolean useMap) throws Throwable {
		ResolvedRequest localResolvedRequest = null;
		// Replaced by OBJ before anything in the try can throw, so the error request built below
		// is tagged OBJ.
		MessageType resolvedMessageType = MessageType.FLD;
		try {
			resolvedMessageType = MessageType.OBJ;
			localResolvedRequest = resolveMvcRequest(headerClass, container, header, requestData, useMap);
			resolvedRequest.copy(localResolvedRequest);
		} catch (Throwable th) {
			logger.error("Resolving request is failed. ", th);

			ContextHeader cheader = (th instanceof InvalidRequestMessageException)
					? ((InvalidRequestMessageException) th).getContextHeader()
					: null;

			if (cheader == null) {
				logger.debug("Request header object is null. Header object is created now with default value.");
				cheader = (ContextHeader) headerClass.newInstance();
			}
			logger.debug("header isErrorMessageProcessed() [{}]", cheader.isErrorMessageProcessed());
			try {
				// When the request resolver also implements ExceptionResolver it is attached to
				// the error request; otherwise none is attached.
				if (requestResolver instanceof ExceptionResolver) {
					localResolvedRequest = new ResolvedRequest(null, null, null, cheader, null, null, null,
							resolvedMessageType, null, th, (ExceptionResolver) requestResolver);
				} else {
					localResolvedRequest = new ResolvedRequest(null, null, null, cheader, null, null, null,
							resolvedMessageType, null, th, null);
				}
				resolvedRequest.copy(localResolvedRequest);
			} catch (Throwable th2) {
				logger.error("ResolvedRequest creation failed!!", th2);
			}

			throw th;
		} finally {
			// Runs on success and failure alike, so the error request also carries the node,
			// container and context names.
			resolvedRequest.nodeName = container.getNodeName();
			resolvedRequest.containerName = container.getContainerName();
			resolvedRequest.contextName = container.getContextName();
			resolvedRequest.requestTime = System.currentTimeMillis();
		}

		if (logger.isTraceEnabled()) {
			logger.trace(" request data [{}].", resolvedRequest.requestData);
		}
	}

	/**
	 * Builds the resolved request for a DefaultSystemHeader: the transaction code selects the
	 * application, service and operation through the control parameters, the operation's input
	 * type drives map conversion, and the business date goes into the header's data container.
	 * Lookup and conversion failures are wrapped in InvalidRequestMessageException carrying the
	 * header, which callers use to answer.
	 */
	@SuppressWarnings("rawtypes")
	protected static ResolvedRequest resolveMvcRequest(Class<?> headerClass, ApplicationContainer container,
			ContextHeader header, Object requestData, boolean useMap) throws Exception {

		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Class<?> inputTypeClass = null;
		Object reqDataObj = null;
		ControlParameters controlParams = null;
		String inputTypeName = null;

		try {
			// A header of another type fails this cast; it is wrapped without a header, so callers
			// fall back to a blank one.
			cheader = (DefaultSystemHeader) header;
		} catch (Throwable th) {
			throw new InvalidRequestMessageException(th.getMessage(), th);
		}

		// A missing or blank GUID is generated here, so the header carries a GUID from this point
		// on.
		if (!StringUtils.hasText(cheader.getGuid())) {
			cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
		}
		logger.debug("request system header [{}].", cheader);

		try {
			controlParams = container.getControlParameterIntance();
			// Control parameters are looked up by transaction code alone; the names they return
			// overwrite whatever application, service and operation the caller put in the header.
			controlParams.loadControlParameters(container.getDataSoruce(), cheader.getTransactionCode(), null, null);

			cheader.setApplication(controlParams.getApplicationName());
			cheader.setService(controlParams.getServiceName());
			cheader.setOperation(controlParams.getOperationName());

			// The client IP is passed to the application lookup along with the application name.
			application = container.lookupApplication(cheader.getApplication(), cheader.getClientIp());
			service = application.lookupService(cheader.getService());
			operation = service.lookupOperation(cheader.getOperation());
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
		}

		inputTypeName = operation.getInputTypeName();
		// The input type is loaded through the application's own class loader; an operation
		// without an input type name gets no input class.
		if (StringUtils.hasLength(inputTypeName)) {
			inputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(inputTypeName);
		} else {
			inputTypeClass = null;
		}
		
		// Map data with no input type is dropped, leaving a null request object; non-map data is
		// passed through as given, without a type check.
		if (useMap) {
			logger.debug("request data type is map!");

			try {
				if (inputTypeClass != null) {
					reqDataObj = mapToOmm(requestData, inputTypeClass, application);
				} else {
					reqDataObj = null;
				}
			} catch (Throwable th) {
				throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
			}
		} else {
			reqDataObj = requestData;
		}

		// The business date is derived from the data source, the header and whether the current
		// context is a batch context.
		BusinessDate bizDate = BusinessDateUtils.getCurrentBusinessDate(
				container.getDataSoruce(), cheader, LApplicationContext.isBatchContext());
		logger.debug("Current BXM_DATE [{}]", bizDate);

		// Stored in the header's data container so the service can read the business date, its
		// transaction date and the control parameters.
		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);
		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_DATE, bizDate.getTrxDt());
		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParams);

		ResolvedRequest resolvedRequest = new ResolvedRequest(application, service, operation, cheader, reqDataObj,
				null, null,
				RequestTrace.MessageType.OBJ, null);

		resolvedRequest.trxCode = cheader.getTransactionCode();
		return resolvedRequest;
	}

	/**
	 * Builds an instance of inputTypeClass and fills it from the map, driven by the application's
	 * field descriptors for that class rather than by the map's keys: map keys with no descriptor
	 * are ignored, and absent or null values are skipped, leaving the object's default. Nested
	 * maps become objects of the descriptor's component type, recursively.
	 */
	@SuppressWarnings("unchecked")
	public static IOmmObject mapToOmm(Object requestData, Class<?> inputTypeClass, Application application)
			throws Exception {
		logger.debug("input class name : [{}]", inputTypeClass.getName());

		Map<String, Object> requestDataMap = (Map<String, Object>) requestData;
		IOmmObject reqOmmObject = (IOmmObject) inputTypeClass.newInstance();

		Map<String, IOmmFieldType> fieldDescriptors = application.getIommFieldProperties()
				.getFieldDescriptors(inputTypeClass.getName());
		Iterator<Map.Entry<String, IOmmFieldType>> iter = fieldDescriptors.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IOmmFieldType> entry = iter.next();
			String fieldName = entry.getKey();
			IOmmFieldType fieldTypeInfo = entry.getValue();

			Object fieldValue = requestDataMap.get(fieldName);

			logger.trace("field name : [{}], type info : [{}], field value : [{}]", entry.getKey(), entry.getValue(),
					fieldValue);

			if (fieldValue == null)
				continue;

			// Each list element that is a map is converted to the component type, other elements
			// are copied as they are; for example [{qty=1}, "x"] becomes [an object of the
			// component type with qty 1, "x"].
			if (fieldValue instanceof List<?>) {
				List<Object> resultFieldValues = new ArrayList<Object>();
				List<Object> listFieldValues = (List<Object>) fieldValue;
				for (Object listFieldValue : listFieldValues) {
					if (listFieldValue instanceof Map<?, ?>) {
						Class<?> componentTypeClass = application.getClassLoaderRef().getClassLoader()
								.loadClass(fieldTypeInfo.getComponentType());
						logger.debug("componentTypeClass : [{}]", componentTypeClass.getName());
						IOmmObject subObj = mapToOmm(listFieldValue, componentTypeClass,
								application);
						resultFieldValues.add(subObj);
					} else {
						resultFieldValues.add(listFieldValue);
					}
				}
				reqOmmObject.set(fieldName, resultFieldValues);
			} else if (fieldValue instanceof Map<?, ?>) {
				Class<?> componentTypeClass = application.getClassLoaderRef().getClassLoader()
						.loadClass(fieldTypeInfo.getComponentType());
				logger.debug("componentTypeClass : [{}]", componentTypeClass.getName());
				IOmmObject subObj = mapToOmm(fieldValue, componentTypeClass, application);
				reqOmmObject.set(fieldName, subObj);
			} else {
				reqOmmObject.set(fieldName, fieldValue);
			}
		}

		logger.debug("request Object : [{}]", reqOmmObject);

		return reqOmmObject;
	}

	/**
	 * Reverse of mapToOmm: reads each field named by the output class's descriptors into a new
	 * HashMap, omitting null fields. Nested objects are converted using the descriptors of their
	 * runtime class, not the descriptor's component type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IOmmObject> Map<String, Object> ommToMap(Object responseData, Class<?> outputTypeClass,
			Application application) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		IOmmObject resOmmObject = (IOmmObject) responseData;

		Map<String, IOmmFieldType> fieldDescriptors = application.getIommFieldProperties()
				.getFieldDescriptors(outputTypeClass.getName());
		Iterator<Map.Entry<String, IOmmFieldType>> iter = fieldDescriptors.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IOmmFieldType> entry = iter.next();
			String fieldName = entry.getKey();
			IOmmFieldType fieldTypeInfo = entry.getValue();

			Object fieldValue = resOmmObject.get(fieldName);

			logger.trace("field name : [{}], type info : [{}], field value : [{}]",
					entry.getKey(), entry.getValue(), fieldValue);

			if (fieldValue == null)
				continue;

			if (fieldValue instanceof List<?>) {
				List<Object> resultFieldValues = new ArrayList<Object>();
				List<Object> listFieldValues = (List<Object>) fieldValue;
				for (Object listFieldValue : listFieldValues) {
					if (listFieldValue instanceof IOmmObject) {
						logger.debug("componentTypeClass : [{}]", listFieldValue.getClass().getName());
						Map<String, Object> subMap = ommToMap(listFieldValue, listFieldValue.getClass(),
								application);
						resultFieldValues.add(subMap);
					} else {
						resultFieldValues.add(listFieldValue);
					}
				}
				result.put(fieldName, resultFieldValues);
			} else if (fieldValue instanceof IOmmObject) {
				Map<String, Object> subMap = ommToMap(fieldValue, fieldValue.getClass(), application);
				result.put(fieldName, subMap);
			} else {
				result.put(fieldName, fieldValue);
			}
		}

		return result;
	}

	/**
	 * Success form: no throwable, so the response is marked RETURN_OK.
	 */
	protected static ResolvedResponse newResolvedResponse(ContextHeader cheader, Object result,
			MessageType resolvedMessageType, ExceptionResolver exResolver) {
		return newResolvedResponse(cheader, result, resolvedMessageType, exResolver, null);
	}

	protected static ResolvedResponse newResolvedResponse(ContextHeader cheader, Object result,
			MessageType resolvedMessageType, ExceptionResolver exResolver, Throwable th) {
		if (th == null) {
			return new ResolvedResponse(cheader, result, EndpointResult.RETURN_OK, resolvedMessageType, exResolver);
		} else {
			ResolvedResponse resolvedResponse;
			// Unchecked throwables count as platform errors and checked ones as service errors;
			// for example an IllegalStateException gives RETURN_PLATFORM_ERROR and an IOException
			// gives RETURN_SERVICE_ERROR.
			if (th instanceof RuntimeException || th instanceof Error) {
				resolvedResponse = new ResolvedResponse(cheader, result, EndpointResult.RETURN_PLATFORM_ERROR, th,
						resolvedMessageType,
						exResolver);
			} else {
				resolvedResponse = new ResolvedResponse(cheader, result, EndpointResult.RETURN_SERVICE_ERROR, th,
						resolvedMessageType,
						exResolver);
			}
			return resolvedResponse;
		}
	}

	/**
	 * Logs a conversion failure and rethrows it unchanged.
	 */
	protected static void resolveResponseMessage(ResolvedRequest request, ResolvedResponse response,
			EndpointMessageType messageType, boolean useMap) throws Throwable {
		try {
			try {
				resolveMvcResponse(request, response, messageType, useMap);
			} catch (Throwable th) {
				logger.error("Resolving response is failed. ", th);
				throw th;
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Looks the operation up again from the response header's application, service and operation
	 * names, which after successful resolution are the ones set from the control parameters. For
	 * Map callers it converts the data with ommToMap on the output type, or clears it when none is
	 * declared; object callers get the data unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private static void resolveMvcResponse(ResolvedRequest request, ResolvedResponse response,
			EndpointMessageType messageType, boolean useMap) throws Throwable {

		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Class<?> outputTypeClass = null;
		Object resDataObj = null;
		String outputTypeName = null;

		// The response header has to be a DefaultSystemHeader; otherwise this cast fails and
		// doServiceInternal wraps the error.
		cheader = (DefaultSystemHeader) response.header;

		Object responseData = response.responseData;

		try {
			application = container.lookupApplication(cheader.getApplication(), cheader.getClientIp());
			service = application.lookupService(cheader.getService());
			operation = service.lookupOperation(cheader.getOperation());
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw th;
		}

		outputTypeName = operation.getOutputTypeName();

		if (StringUtils.hasLength(outputTypeName)) {
			outputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(outputTypeName);
		} else {
			outputTypeClass = null;
		}
		
		if (useMap) {
			logger.debug("response data type is map!");

			if (outputTypeClass != null) {
				resDataObj = ommToMap(responseData, outputTypeClass, application);
			} else {
				resDataObj = null;
			}
		} else {
			resDataObj = responseData;
		}

		if (logger.isTraceEnabled()) {
			logger.trace(" dto response data : [{}]", response.responseData);
			logger.trace(" map response data : [{}]", resDataObj);
		}

		// Overwrites the payload in place, so the unconverted object is no longer held by the
		// response.
		response.responseData = resDataObj;
		return;
	}

	/**
	 * Maps endpoint message types to trace types of the same name, except BINARY to BIN; any other
	 * value keeps the FLD default.
	 */
	private static RequestTrace.MessageType getRequestTraceMessageType(EndpointMessageType messageType) {
		MessageType resolvedMessageType = MessageType.FLD;
		switch (messageType) {
		case FLD:
			resolvedMessageType = MessageType.FLD;
			break;
		case JSON:
			resolvedMessageType = MessageType.JSON;
			break;
		case XML:
			resolvedMessageType = MessageType.XML;
			break;
		case BINARY:
			resolvedMessageType = MessageType.BIN;
			break;
		case SERIALIZED_OBJ:
			resolvedMessageType = MessageType.SERIALIZED_OBJ;
			break;
		case OBJ:
			resolvedMessageType = MessageType.OBJ;
			break;
		default:
			break;
		}

		return resolvedMessageType;
	}
}
