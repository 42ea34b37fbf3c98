/*
 * Hooks an endpoint's request lifecycle: health-check requests are answered and cut short,
 * per-request context is prepared before the service runs, non-OK results are written to an error
 * log, and the response header is stamped. preProcess fills the header's data container with a
 * system-common object, the service control parameters (loaded from the container data source
 * unless already present) and an empty message list, all under CommDataContainerDefinitions keys.
 * beforeResolvingResponse passes non-OK results to insertErrorLog, which checks the request and
 * headers before writing. setResponseHeaderData sets the result code and the response timestamp.
 */
package bxm.dft.service.endpoint;

import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultMessage;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.request.DefaultRequestDataValidator;
import bxm.dft.request.DefaultTrxLogTrace;
import bxm.dft.request.HealthCheckResponseResolver;
import bxm.dft.service.processor.DefaultServiceControl;
import bxm.instance.context.control.EnableDomainControlParameters;
import bxm.request.EnableDomainContextHeader;
import bxm.request.EndpointMessageType;
import bxm.request.EndpointResult;
import bxm.request.RequestInterceptor;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;

import java.io.OutputStream;
import java.util.LinkedList;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DefaultRequestInterceptor implements RequestInterceptor {

	private Logger logger = LoggerFactory.getLogger(DefaultRequestInterceptor.class);

	/**
	 * Returns true for any health-check request and false otherwise, including a null request. A
	 * health-check response is written only when the message type is FLD and the resolver is a
	 * HealthCheckResponseResolver; other health checks write nothing here yet still return true.
	 */
	@Override
	public boolean afterResolvingRequest(ResponseResolver responseResolver, OutputStream outStream, EndpointMessageType messageType, String encoding, ResolvedRequest request) throws Throwable {
		boolean skipResponse = false;
		if(request != null && request.healthCheckTran) {
			logger.trace("Health Check MessageType [{}], HealthCheckResponseResolver [{}]", messageType, responseResolver instanceof HealthCheckResponseResolver);
			if(EndpointMessageType.FLD == messageType && responseResolver instanceof HealthCheckResponseResolver) {
				((HealthCheckResponseResolver) responseResolver).resolveHealthCheckResponse(request, outStream, encoding);
			}
			logger.trace("health check request processing ended.");
			skipResponse = true;
		}

		return skipResponse;
	}

	@Override
	public void preProcess(ResolvedRequest request) throws Exception {
		logger.debug("DefaultRequestInterceptor preProcess");

		// The cast requires request.header to be a DefaultSystemHeader; any other type throws
		// ClassCastException before anything is stored.
		DefaultSystemHeader sheader = (DefaultSystemHeader) request.header;

		DefaultSystemCommonImpl systemCommon = new DefaultSystemCommonImpl();
		// The instance is stored before its fields are set, so the setters below fill the same
		// object already held in the container.
		sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SYSTEM_COMM, systemCommon);

		DefaultControlParametersImpl controls = null;

		// A null or blank UUID is replaced with a generated one; a UUID with text is kept. The
		// request timestamp below follows the same rule.
		if(!StringUtils.hasText(request.header.getUuid())) {
			request.header.setUuid(DefaultGuidGenerator.generateInitialGuid());
		}
		if(!StringUtils.hasText(sheader.getMsgReqDttm())) {
			sheader.setMsgReqDttm(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(ThreadSafeSimpleDateFormat.Format.yyyyMMddHHmmssTT));
		}

		// load svc control params //
		controls = (DefaultControlParametersImpl) request.header
				.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SVC_PARAM);

		// Controls already stored under BXM_SVC_PARAM are reused, so loading from the data source
		// is skipped for a header that has them. The domain-aware overload, which also takes the
		// domain id, is used only when both the controls and the header implement the
		// domain-enabled interfaces; otherwise loading is keyed by transaction code alone.
		if(controls == null) { // not already checked svc control
			DefaultSystemHeader cheader = (DefaultSystemHeader) request.header;
			controls = (DefaultControlParametersImpl) request.application.getControlParameterIntance();

			if(controls instanceof EnableDomainControlParameters && cheader instanceof EnableDomainContextHeader) {
				controls.loadControlParameters(
						request.application.getContainerDataSource()
						, cheader.getDomainId()
						, cheader.getTransactionCode()
						, null
						, null
						);
			} else {
				controls.loadControlParameters(
						request.application.getContainerDataSource()
						, cheader.getTransactionCode()
						, null
						, null
						);
			}

			// Storing the loaded controls under this key is what lets the null check above skip
			// the load on a later pass over the same header.
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controls);
		}
		// load svc control params //

		// origin info for linked service calls
		systemCommon.setOrgnGlobId(sheader.getGuid());
		// These origin values start a call chain at depth 0 and sequence 0, with "ENDPOINT" as the
		// caller, using the transaction code and forced timeout from the controls.
		systemCommon.setOrgnTrxCd(controls.getTrxCd());
		systemCommon.setOrgnTimeout(controls.getForcedTimeout());
		systemCommon.setEndpointStartedTime(request.requestTime);
		systemCommon.setLinkCallDepth(0);
		systemCommon.setCallerServiceName("ENDPOINT");
		systemCommon.setOrgnLinkCallSeq(0);
		systemCommon.setLinkCallSeq(0);

		// application, service name, operation name
		systemCommon.setApplicationName(request.application.getApplicationName());
		systemCommon.setServiceName(request.service.getServiceName());
		systemCommon.setOperationName(request.serviceOperation.getOperationName());

		systemCommon.setBizDateCheckSkip(false); // default not skip

		// Both checks run only after systemCommon and the controls are in the container. If either
		// throws, preprocessing stops before the message list is stored.
		DefaultServiceControl.controlByMtrxCtrlParam(sheader, request.application.getContainerDataSource(), true);
		DefaultRequestDataValidator.validateRequestHeader(sheader);

		// The empty list is stored last, under BXM_SVC_EXEC_MSG.
		LinkedList<DefaultMessage> messages = new LinkedList<DefaultMessage>();
		sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_EXEC_MSG, messages);
	}

	@Override
	public void postProcess(ResolvedRequest request, ResolvedResponse response) throws Exception {
		logger.debug("DefaultRequestInterceptor postProcess");
	}

	@Override
	public void beforeResolvingResponse(ResolvedRequest request, ResolvedResponse response, Throwable th, DataSource datasource) throws Exception {
		// Only results other than RETURN_OK reach the error log.
		if(response.endpointResult != EndpointResult.RETURN_OK) {
			insertErrorLog(datasource, request, response, th);
		}
	}

	@Override
	public void afterCompletion(ResolvedRequest request, ResolvedResponse response, Throwable th) throws Exception {
		logger.debug("DefaultRequestInterceptor afterCompletion");
	}

	/**
	 * Writes nothing and logs a warning, returning at the first failed check, when the request is
	 * null, its header is null, or either header is not a DefaultSystemHeader. The write uses the
	 * response header, the request time and the elapsed time. Any Throwable from the insert is
	 * logged and swallowed, so a failed log write does not replace the error being reported.
	 */
	protected void insertErrorLog(DataSource datasource, ResolvedRequest request, ResolvedResponse response, Throwable th) throws Exception {
		logger.debug("insertErrorLog started. response.endpointResult : {}, RETURN_OK : {}", response.endpointResult, EndpointResult.RETURN_OK);
		if(request == null) {
			logger.warn("Fail to write error log. not enough infomation. ResolvedRequest Object is null. request [{}]", request);
			return;
		}
		if(request.header == null) {
			logger.warn("Fail to write error log. not enough infomation. Request System Header Object is null. request.header [{}]", request.header);
			return;
		}
		if(!(request.header instanceof DefaultSystemHeader) || !(response.header instanceof DefaultSystemHeader)) {
			logger.warn("Fail to write error log. not enough infomation. System Header Class is invalid. request.header's class [{}], response.header [{}]", request.header.getClass(), response.header);
			return;
		}

		DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;

		if(response.endpointResult != EndpointResult.RETURN_OK) {
			try {
				if(request != null && response != null) {
					DefaultTrxLogTrace.insertAppLogEr(datasource, sheader, request.requestTime, response.elapsedTime, th);
				} else {
					logger.warn("Fail to write error log. not enough infomation. request [{}], response [{}]", request, response);
				}
			} catch (Throwable th1) {
				logger.error("Error Log Insert Error!", th1);
			}
		}
	}

	@Override
	public void setResponseHeaderData(ResolvedResponse response) {
		// The response header must be a DefaultSystemHeader. The result code comes from the
		// endpoint result's code string, and the timestamp uses the same yyyyMMddHHmmssTT format
		// as the request time.
		DefaultSystemHeader resHeader = (DefaultSystemHeader) response.header;
		resHeader.setResCd(response.getEndpointResult().codeString());
		resHeader.setMsgResDttm(ThreadSafeSimpleDateFormat.simpleFormatCurrentTime(ThreadSafeSimpleDateFormat.Format.yyyyMMddHHmmssTT));
	}
}
