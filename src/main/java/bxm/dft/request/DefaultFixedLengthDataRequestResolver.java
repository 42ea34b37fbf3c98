/*
 * Parses a fixed-length request from one stream in a fixed order: the system header, then the
 * input object, then the terminal bytes. The header's transaction code loads control parameters,
 * which name the application, service and operation that are then looked up in the container. An
 * interface mapping for the header's channel type, if present, chooses the input class and later
 * converts the parsed object into the operation's own input type. The business date, transaction
 * date and control parameters are stored in the header's data container, where the response
 * resolver reads the control parameters back.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.container.ApplicationContainer;
import bxm.container.LApplicationContext;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultInterfaceMapping;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.defs.MessageDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;
import bxm.instance.context.control.EnableDomainControlParameters;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.EnableDomainContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.io.InputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 고정길이 전문 요청 해석기
 *
 */
public class DefaultFixedLengthDataRequestResolver implements RequestResolver {
	// logger
	private static Logger logger = LoggerFactory.getLogger(DefaultFixedLengthDataRequestResolver.class);
	private Logger resolveLogger = LoggerFactory.getLogger("bxm.request.resolve");
	
	private static String TERMINAL_FLAG =  new String(MessageDefinitions.TERMINAL_BYTES);

	/**
	 * Used only for the system header; the body is unmarshalled with the application's own
	 * marshaller.
	 */
	private IBxmMarshaller hmarshaller;

	public DefaultFixedLengthDataRequestResolver() {
		hmarshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
	}
	
	/**
	 * 고정길이 전문의 본문을 해석한다.
	 *
	 * @param headerClass 헤더Class
	 * @param inStream 요청 스트림
	 * @param encoding 문자셋
	 * @param container 컨테이너
	 * @param remoteAddr 원격 호스트 IP
	 * @return 요청 구문분석결과
	 * @throws Exception
	 */
	@Override
	public ResolvedRequest resolveFldRequest(Class<?> headerClass, InputStream inStream, String encoding, ApplicationContainer container, String remoteAddr) throws Exception {

		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Class<?> inputTypeClass = null;
		Object reqDataObj = null;
		DefaultControlParametersImpl controlParams = null;

		String inputTypeName = null;

		try {
			// The header must be read first because it consumes the leading bytes and leaves the
			// stream at the start of the body. No header exists yet, so a failure is wrapped
			// without one.
			cheader = (DefaultSystemHeader) hmarshaller.unmarshal(headerClass, inStream, encoding);
		} catch (Throwable th) {
			throw new InvalidRequestMessageException(th.getMessage(), th);
		}

		// A missing or blank GUID is replaced with a newly generated initial GUID.
		if (!StringUtils.hasText(cheader.getGuid())) {
			cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
		}

		// The peer address is used only when the message carries no client IP; this value is
		// passed to lookupApplication below.
		if (!StringUtils.hasText(cheader.getClientIp())) {
			cheader.setClientIp(remoteAddr);
		}

		/**********************************************************
		 * health checker용 요청인 경우
		 **********************************************************/
		if ("HEALTHCHK000".equals(cheader.getTransactionCode())) {
			// A health check returns before control parameters are loaded and before the body and
			// terminal bytes are read, so application, service, operation and data are all null.
			ResolvedRequest hchkRequest = new ResolvedRequest(null, null, null, cheader, null, null, null, RequestTrace.MessageType.FLD, encoding);
			hchkRequest.healthCheckTran = true;
			return hchkRequest;
		}

		/**********************************************************
		 * 제어파라미터 조회
		 **********************************************************/
		try {

			controlParams = (DefaultControlParametersImpl) container.getControlParameterIntance();
			// The domain-aware load is used only when both the parameter object and the header
			// support domains; otherwise parameters are keyed by transaction code alone.
			if (controlParams instanceof EnableDomainControlParameters && cheader instanceof EnableDomainContextHeader) {
				controlParams.loadControlParameters(container.getDataSoruce(), cheader.getDomainId(), cheader.getTransactionCode(), null, null);
			} else {
				controlParams.loadControlParameters(container.getDataSoruce(), cheader.getTransactionCode(), null, null);
			}

			logger.debug("controlParams : {}", controlParams);

			// The names from the control parameters are copied into the header and drive the
			// application, service and operation lookups. Any failure here, such as an unknown
			// transaction code, is wrapped together with the header.
			cheader.setApplication(controlParams.getApplicationName());
			cheader.setService(controlParams.getServiceName());
			cheader.setOperation(controlParams.getOperationName());
			
			application = container.lookupApplication(cheader.getApplication(), cheader.getClientIp());
			service = application.lookupService(cheader.getService());
			operation = service.lookupOperation(cheader.getOperation());
			
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
		}
		
		/**********************************************************
		 * 입력클래스를 확인한다.
		 * - 매핑정보가 있으면 매핑정보의 입력클래스를 사용
		 **********************************************************/

		DefaultInterfaceMapping mapping = null;

		// The mapping is chosen by the header's channel type; null means no mapping applies.
		mapping = InterfaceMappingUtils.getInterfaceMapping(cheader.getChlType(), controlParams.getInterfaceMappings());

		// - 매핑정보가 있으면 매핑정보의 입력클래스를 사용
		if (mapping != null) {

			logger.debug("Interface mapping infomation is existed. mapping info {}", mapping);

			inputTypeName = mapping.getInputClassNm();
		
		// - 매핑정보가 없으면 operation의 입력클래스를 사용
		} else {
			inputTypeName = operation.getInputTypeName();
		}
		logger.debug("Input Class name : {}", inputTypeName);

		/**********************************************************
		 * 마샬링 객체 참조
		 **********************************************************/

		IBxmMarshaller marshaller = null;
		
		// The body marshaller is cached on the application, so only the first request for an
		// application creates and stores one.
		if ((marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {
			marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
			application.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
		}
		
		/**********************************************************
		 * 입력객체를 생성한다.
		 **********************************************************/
		if (StringUtils.hasLength(inputTypeName)) {
			// The class is loaded through the application's class loader. A ClassNotFoundException
			// is thrown here, outside the try, so it is not wrapped as an invalid message.
			inputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(inputTypeName);
		} else {
			inputTypeClass = null;
		}

		try {
			if (inputTypeClass != null) {
				// This call consumes the body bytes. When no input type is defined, the body is
				// not read and the data stays null.
				reqDataObj = marshaller.unmarshal(inputTypeClass, inStream, encoding);
			} else {
				reqDataObj = null;
			}
			
			// TERMINAL FLAG skip
			byte[] termBuf = new byte[MessageDefinitions.TERMINAL_BYTES.length];
			// Reads up to the terminal-bytes length and discards it. The bytes are not compared
			// with TERMINAL_BYTES.
			inStream.read(termBuf);
			
		} catch (Throwable th) {
			throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
		}

		/**********************************************************
		 * Interface Mapping 처리
		 **********************************************************/

		if (mapping != null) {
			// Converts the object parsed as the mapping's input class into the operation's input
			// type; the parsed object must be an IOmmObject.
			reqDataObj = InterfaceMappingUtils.mapInputObjectInterface2Service(cheader, application, operation.getInputTypeName(), (IOmmObject) reqDataObj, controlParams);
			logger.debug("request data after mapInputObjectInterface2Service() : {}", reqDataObj);
		}

		/**********************************************************
		 * 언어와 비즈니스일자
		 **********************************************************/

		if (StringUtils.hasLength(cheader.getLangCd())) {
			// The language code becomes a language-only Locale; for example, "ko" gives
			// Locale("ko") with no country.
			Locale locale = new Locale(cheader.getLangCd());
			cheader.setLocale(locale);
			logger.debug("Header LangCd [{}], locale [{}]", cheader.getLangCd(), locale);
		}

		// The business date is read from the container's data source, with the batch context flag
		// passed in.
		BusinessDate bizDate = BusinessDateUtils.getCurrentBusinessDate(container.getDataSoruce(), cheader, LApplicationContext.isBatchContext());
		logger.debug("Current BXM_DATE [{}]", bizDate);

		/**********************************************************
		 * 데이타 컨테이너
		 **********************************************************/

		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);
		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_DATE, bizDate.getTrxDt());
		// The response resolver reads these parameters back to decide whether output mapping
		// applies.
		cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParams);

		// The FLD message type and the encoding are recorded so the response can be written in the
		// same form.
		ResolvedRequest resolvedRequest = new ResolvedRequest(application, service, operation, cheader, reqDataObj, null, null, RequestTrace.MessageType.FLD, encoding);
		resolvedRequest.trxCode = cheader.getTransactionCode();
		
		// Link transaction fields are copied only when the link type code is anything other than
		// "B".
		if(!controlParams.getLinkTrxTypeCd().equals("B")) {
			resolvedRequest.linkTrxTypeCd = controlParams.getLinkTrxTypeCd(); 
			resolvedRequest.linkCtrlFqn = controlParams.getLinkCtrlFqn(); 
		}
		
		return resolvedRequest;
	}


	/**
	 * Serialized Object 방식의 요청 구문분석 메서드로 현재의 구현에서는 지원하지 않음.
	 *
	 * @throws Exception unsupported by current implementation
	 */
	@Override
	public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		// Only fixed-length requests are handled; serialized-object requests always fail.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	/**
	 * XML 방식의 요청 구문분석 메서드로 현재의 구현에서는 지원하지 않음.
	 *
	 * @throws Exception unsupported by current implementation
	 */
	@Override
	public ResolvedRequest resolveXmlRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		// XML requests always fail in the same way.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
}
