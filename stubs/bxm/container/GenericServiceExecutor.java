/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.SystemPostProcessor;
import bxm.SystemPreProcessor;
import bxm.app.Application;
import bxm.app.ApplicationException;
import bxm.common.Context;
import bxm.common.ContextTrace;
import bxm.common.util.StringUtils;
import bxm.common.util.concurrent.ResourceTimedOutException;
import bxm.instance.context.control.ControlParameters;
import bxm.instance.context.control.EnableDomainControlParameters;
import bxm.omm.root.IOmmObject;
import bxm.omm.root.OmmLayout;
import bxm.request.ContextHeader;
import bxm.request.EnableDomainContextHeader;
import bxm.request.ResolvedRequest;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서비스 실행기. 추적 컨텍스트, 헤더, 애플리케이션을 현재 스레드의 것으로 두고
 * 제어 파라미터를 읽은 뒤 선처리기, 오퍼레이션, 후처리기 순으로 실행한다.
 * 연계 호출은 호출한 서비스의 헤더 클래스로 피호출 헤더를 만들어 같은 순서로 실행한다.
 * 요청에 연동거래 제어 클래스(linkCtrlFqn)가 있으면 오퍼레이션 실행을 GenericServiceLinkExecutor 가 맡는다.
 * 이 대역은 트랜잭션을 관리하지 않으므로 newTran 은 쓰이지 않는다.
 */
public abstract class GenericServiceExecutor {

	private static Logger logger = LoggerFactory.getLogger(GenericServiceExecutor.class);

	private static volatile ServiceExecutorInterceptor interceptor;

	private static final ThreadPoolExecutor asyncExecutor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(100));

	public static void setServiceExecutorInterceptor(ServiceExecutorInterceptor serviceExecutorInterceptor) {
		interceptor = serviceExecutorInterceptor;
	}

	public static Object execute(ApplicationContainer container, ResolvedRequest request) throws Throwable {
		return run(container, request.application, request.service, request.serviceOperation, request.header,
				request.requestData, request.trxCode, null, newContext(container, request.header, request.service),
				GenericServiceLinkExecutor.newLinkControl(request));
	}

	@SuppressWarnings("unchecked")
	public static <R, S> S execute(String trxCd, R serviceArg, boolean newTran) throws ApplicationException {
		return (S) prepareLink(trxCd, serviceArg, ServiceLinkParameter.CallType.SYNC, interceptor, false).call();
	}

	public static <R> void executeAsync(String trxCd, R serviceArg, long timeout, boolean newTran) throws ApplicationException {
		submit(prepareLink(trxCd, serviceArg, ServiceLinkParameter.CallType.ASYNC, interceptor, false), timeout);
	}

	public static <R, S> AsyncResponse<S> executeAsyncForWait(String trxCd, R serviceArg, long timeout) throws ApplicationException {
		return executeAsyncForWait(trxCd, serviceArg, timeout, false);
	}

	@SuppressWarnings("unchecked")
	public static <R, S> AsyncResponse<S> executeAsyncForWait(String trxCd, R serviceArg, long timeout, boolean newTran)
			throws ApplicationException {
		return new AsyncResponse<S>((Future<S>) submit(prepareLink(trxCd, serviceArg, ServiceLinkParameter.CallType.ASYNC_WAIT, interceptor, false), timeout));
	}

	/** 준비된 연계 호출 */
	interface LinkCall extends Callable<Object> {
		Object call() throws ApplicationException;
	}

	private static Future<Object> submit(Callable<Object> link, long timeout) {
		FutureTask<Object> task = new FutureTask<Object>(link);
		try {
			if (!asyncExecutor.getQueue().offer(task, timeout, TimeUnit.MILLISECONDS)) {
				throw new ResourceTimedOutException("async service queue is full.", null);
			}
		} catch (InterruptedException e) {
			throw new ResourceTimedOutException("async service request is interrupted.", e);
		}
		asyncExecutor.prestartAllCoreThreads();
		return task;
	}

	/**
	 * 호출하는 서비스의 스레드에서 피호출 헤더(호출 헤더의 전문 항목 복사)와 제어 파라미터를 준비하고
	 * beforeExecution 을 부른다. 돌려준 작업이 서비스를 실행하고 afterExecution 을 부른다.
	 * linkTrx 는 연동거래 제어로 시작된 호출이다.
	 */
	static LinkCall prepareLink(final String trxCd, final Object serviceArg, ServiceLinkParameter.CallType callType,
			final ServiceExecutorInterceptor linkInterceptor, boolean linkTrx) throws ApplicationException {
		final ContextHeader callerHeader = LApplicationContext.getCurrentHeader();
		if (callerHeader == null) {
			throw new IllegalStateException("service link call is allowed in a running service only. trxCd [" + trxCd + "]");
		}
		final ApplicationContainer container = ApplicationContainerLoader.getCurrentApplicationContainer();
		final ContextHeader calleeHeader;
		try {
			calleeHeader = callerHeader.getClass().newInstance();
		} catch (Exception e) {
			throw new ApplicationException("callee header can not be created.", e);
		}
		OmmLayout layout = OmmLayout.of(callerHeader.getClass());
		for (String field : layout.getFieldNames()) {
			Object value = layout.get(callerHeader, field);
			if (!(value instanceof List)) {
				layout.set(calleeHeader, field, value);
			}
		}

		final ControlParameters calleeParams = loadControlParameters(container, calleeHeader, trxCd, null, null, null);
		final Application application = container.lookupApplication(calleeParams.getApplicationName(), null);
		final Service service = application.lookupService(calleeParams.getServiceName());
		final ServiceOperation operation = service.lookupOperation(calleeParams.getOperationName());
		final ServiceLinkParameter linkParam = new ServiceLinkParameter(trxCd, callType, linkTrx);
		final ServiceTraceContextImpl calleeContext = newContext(container, calleeHeader, service);
		if (linkInterceptor != null) {
			linkInterceptor.beforeExecution(callerHeader, calleeHeader, linkParam, calleeParams, calleeContext);
		}
		return new LinkCall() {
			public Object call() throws ApplicationException {
				try {
					return run(container, application, service, operation, calleeHeader, serviceArg, trxCd, calleeParams, calleeContext, null);
				} catch (ApplicationException e) {
					throw e;
				} catch (RuntimeException e) {
					throw e;
				} catch (Error e) {
					throw e;
				} catch (Throwable th) {
					throw new ApplicationException(th.getMessage(), th);
				} finally {
					if (linkInterceptor != null) {
						linkInterceptor.afterExecution(callerHeader, calleeHeader, linkParam);
					}
				}
			}
		};
	}

	private static ServiceTraceContextImpl newContext(ApplicationContainer container, ContextHeader header, Service service) {
		return new ServiceTraceContextImpl(header.getUuid(), container.getNodeName(), service.getServiceName(), container.getSystemMode(),
				ContextTrace.getCurrentContext());
	}

	private static ControlParameters loadControlParameters(ApplicationContainer container, ContextHeader header, String trxCd,
			Application application, Service service, ServiceOperation operation) {
		ControlParameters params = container.getControlParameterIntance();
		if (!StringUtils.hasText(trxCd)) {
			params.loadControlParameters(container.getDataSoruce(), application.getApplicationName(), service.getServiceName(),
					operation.getOperationName());
		} else if (params instanceof EnableDomainControlParameters && header instanceof EnableDomainContextHeader) {
			((EnableDomainControlParameters) params).loadControlParameters(container.getDataSoruce(),
					((EnableDomainContextHeader) header).getDomainId(), trxCd, null, null);
		} else {
			params.loadControlParameters(container.getDataSoruce(), trxCd, null, null);
		}
		return params;
	}

	private static Object run(ApplicationContainer container, Application application, Service service, ServiceOperation operation,
			ContextHeader header, Object input, String trxCd, ControlParameters params, ServiceTraceContextImpl context,
			Object linkControl) throws Throwable {
		Context callerContext = ContextTrace.getCurrentContext();
		Application callerApplication = ApplicationContextTrace.getCurrentApplication();
		ContextHeader callerHeader = LApplicationContext.getCurrentHeader();

		ContextTrace.setCurrentContext(context);
		ApplicationContextTrace.setCurrentApplication(application);
		LApplicationContext.setCurrentHeader(header);
		try {
			context.begin(container, application, operation, header);
			if (interceptor != null) {
				interceptor.postProcessAfterCreationContext(header, context);
			}
			if (params == null) {
				params = loadControlParameters(container, header, trxCd, application, service, operation);
			}

			Object output = null;
			try {
				// 선처리기의 거절(예외)도 후처리기의 onException 으로 알린다.
				for (SystemPreProcessor preProcessor : container.getPreProcessors()) {
					if (!preProcessor.checkIfRunnableService(params)) {
						throw new IllegalStateException("service [" + service.getServiceName() + "] is not runnable now.");
					}
					preProcessor.preProcess(context, header, (IOmmObject) input);
				}
				context.startOperation();
				output = linkControl == null ? operation.invoke(input) : GenericServiceLinkExecutor.invoke(linkControl, operation, input);
				context.endOperation();
				for (SystemPostProcessor postProcessor : container.getPostProcessors()) {
					postProcessor.postProcess(context, header, (IOmmObject) input, (IOmmObject) output);
				}
			} catch (Throwable th) {
				context.endOperation();
				logger.debug("service [{}] is failed.", service.getServiceName(), th);
				for (SystemPostProcessor postProcessor : container.getPostProcessors()) {
					postProcessor.onException(context, header, (IOmmObject) input, (IOmmObject) output, th);
				}
				throw th;
			}
			return output;
		} finally {
			context.end();
			ContextTrace.setCurrentContext(callerContext);
			ApplicationContextTrace.setCurrentApplication(callerApplication);
			LApplicationContext.setCurrentHeader(callerHeader);
		}
	}
}
