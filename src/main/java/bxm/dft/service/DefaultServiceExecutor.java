/*
 * Static facade that runs services by transaction code through GenericServiceExecutor,
 * synchronously, fire-and-forget with a timeout, or asynchronously with an AsyncResponse handle.
 * Every method rethrows DefaultApplicationException as is. Any other ApplicationException is
 * wrapped in a DefaultApplicationException with code BXME30000 and no message arguments, keeping
 * the original as cause. NestedRuntimeException and ResourceTimedOutException are not caught and
 * propagate unchanged. The interceptor setter installs one interceptor on both generic executors.
 */
package bxm.dft.service;

import bxm.app.ApplicationException;
import bxm.common.util.concurrent.ResourceTimedOutException;
import bxm.container.AsyncResponse;
import bxm.container.GenericServiceExecutor;
import bxm.container.GenericServiceLinkExecutor;
import bxm.container.ServiceExecutorInterceptor;
import bxm.container.TransactionCodeServiceExecutor;
import bxm.dft.app.DefaultApplicationException;
import bxm.instance.NestedRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultServiceExecutor extends TransactionCodeServiceExecutor {

	private static Logger serviceLogger = LoggerFactory.getLogger(DefaultServiceExecutor.class);

	/**
	 * Also kept here, protected, for subclass-free static access within the package.
	 */
	protected static ServiceExecutorInterceptor interceptor;

	/**
	 * The fields are static, so one call changes interception for every caller of both executors
	 * process-wide.
	 */
	public static void setServiceExecutorInterceptor(ServiceExecutorInterceptor serviceExecutorInterceptor) {
		GenericServiceExecutor.setServiceExecutorInterceptor(serviceExecutorInterceptor);
		GenericServiceLinkExecutor.setServiceExecutorInterceptor(serviceExecutorInterceptor);
		interceptor = serviceExecutorInterceptor;
	}


	/**
	 * <p>[Comments] 지정한 서비스를 실행한다.</p>
	 * 
	 * @param trxCd 실행하고자 하는 TransactionCode.
	 * @param serviceArg 서비스실행시 요구되는 입력 데이타.
	 * @return 실행하고자하는 서비스의 아웃풋 데이타.
	 * @throws DefaultApplicationException 서비스 실행 중 ApplicationException 이 발생한 경우.
	 */	
	public static <R, S> S execute(String trxCd, R serviceArg) throws NestedRuntimeException, DefaultApplicationException {
		try {
			// Passing false means no new transaction is requested, matching the three-argument
			// overload called with newTran false.
			return GenericServiceExecutor.execute(trxCd, serviceArg, false);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			// The original exception is kept as the cause; the null second argument and empty
			// argument array are passed unchanged.
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}

	/**
	 * <p>[Comments] 지정한 서비스를 실행한다.</p>
	 * 
	 * @param trxCd 실행하고자 하는 TransactionCode.
	 * @param serviceArg 서비스실행시 요구되는 입력 데이타.
	 * @param newTran 서비스 수행시 새로운 트랜젝션 생성여부.
	 * @return 실행하고자하는 서비스의 아웃풋 데이타.
	 * @throws DefaultApplicationException 서비스 실행 중 ApplicationException 이 발생한 경우.
	 */	
	public static <R, S> S execute(String trxCd, R serviceArg, boolean newTran) throws NestedRuntimeException, DefaultApplicationException {
		try {
			return GenericServiceExecutor.execute(trxCd, serviceArg, newTran);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}	
	
	public static <R> void executeAsync(String trxCd, R serviceArg, long timeout) throws ResourceTimedOutException, NestedRuntimeException, DefaultApplicationException {
		try {
			// Returns nothing. A timeout from the executor surfaces as ResourceTimedOutException.
			GenericServiceExecutor.executeAsync(trxCd, serviceArg, timeout, false);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}

	public static <R> void executeAsync(String trxCd, R serviceArg, long timeout, boolean newTran) throws ResourceTimedOutException, NestedRuntimeException, DefaultApplicationException {
		try {
			GenericServiceExecutor.executeAsync(trxCd, serviceArg, timeout, newTran);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}	


	public static <R, S> AsyncResponse<S> executeAsyncForWait(String trxCd, R serviceArg, long timeout) throws ResourceTimedOutException, NestedRuntimeException, DefaultApplicationException {
		try {
			// Unlike the other short overloads, this one delegates to the three-argument
			// executeAsyncForWait instead of passing false. The transaction choice is therefore
			// whatever that method applies.
			return GenericServiceExecutor.executeAsyncForWait(trxCd, serviceArg, timeout);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}

	public static <R, S> AsyncResponse<S> executeAsyncForWait(String trxCd, R serviceArg, long timeout, boolean newTran) throws ResourceTimedOutException, NestedRuntimeException, DefaultApplicationException {
		try {
			// The returned AsyncResponse is the caller's handle for waiting on the service's
			// result.
			return GenericServiceExecutor.executeAsyncForWait(trxCd, serviceArg, timeout, newTran);
		} catch (DefaultApplicationException e) {
			throw e;
		} catch (ApplicationException e) {
			throw new DefaultApplicationException("BXME30000", null, new Object[] { }, e);
		}
	}
}
