/*
 * Reads and writes JSON messages using Jackson. A request is one top-level object: its first
 * nested object is bound as the system header, and each later nested object as the input data.
 * Binding the header loads the control parameters and looks up the application, service and
 * operation, which the data step needs, so the header object must come before the data. Data is
 * bound and written with an ObjectMapper cached on each application, while the header uses the
 * resolver's own mapper. A response is an object holding a "header" field and, on success, one
 * field named after the data's class.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.ClassUtils;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.LApplicationContext;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultInterfaceMapping;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;
import bxm.instance.context.control.EnableDomainControlParameters;
import bxm.omm.root.IOmmObject;
import bxm.request.EnableDomainContextHeader;
import bxm.request.EndpointResult;
import bxm.request.InvalidRequestMessageException;
import bxm.request.JsonMessageResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json을 해석/생성하는 구현체.
 * 
 * - 오직 Object Mapping(Marshalling) 방식을 사용한다.
 * 
 */
public class DefaultJsonResolver implements JsonMessageResolver {
	private Logger logger              = LoggerFactory.getLogger(DefaultJsonResolver.class);
	/**
	 * Shared mapper for headers and for creating parsers and generators. It indents output, and
	 * its generators leave the target stream open when they are closed.
	 */
	private ObjectMapper containerMapper;
	
	public DefaultJsonResolver () {
		this.containerMapper = new ObjectMapper();
		this.containerMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		this.containerMapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
	}
	
	@Override
	public ResolvedRequest resolveJsonRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		
		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Class<?> inputTypeClass = null;
		DefaultControlParametersImpl controlParams = null;

		String inputTypeName = null;
		Object reqDataObj = null;

		ObjectMapper dataMapper;
		JsonParser parser = null;

		try {
			/**********************************************************
			 * 파서를 생성한다.
			 **********************************************************/
			parser = containerMapper.getFactory().createParser(inStream);

			/**********************************************************
			 * START_OBJECT 체크
			 **********************************************************/
			if(parser.nextToken() != JsonToken.START_OBJECT || parser.nextToken() != JsonToken.FIELD_NAME) {
				// The message must open with an object that has at least one field; for example,
				// "[...]" or "{}" is rejected here.
				throw new InvalidRequestMessageException("invalid request message. not started startobject");
			}

			/**********************************************************
			 * nextToken 호출
			 **********************************************************/
			while ((parser.nextToken()) != null) {
				// Top-level field names and scalar values are skipped. Each nested object is
				// consumed whole by readValueAs, so the loop only stops on top-level object
				// values.
				if(parser.getCurrentToken() != JsonToken.START_OBJECT) {					
					continue;
				} else {
					// The first nested object is always taken as the header. Every later one is
					// read as data, so if there are several, the last one wins.
					if(cheader == null) {
						/**********************************************************
						 * 시스템 헤더 처리
						 **********************************************************/
						try {
							// The parser's codec is still the shared mapper here, because the
							// application's mapper is not yet known.
							cheader = (DefaultSystemHeader) parser.readValueAs(headerClass);
						} catch (Throwable th) {
							throw new InvalidRequestMessageException(th.getMessage(), th);
						}
						if (!StringUtils.hasText(cheader.getGuid())) {
							cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
						}
						if (!StringUtils.hasText(cheader.getClientIp())) {
							cheader.setClientIp(remoteAddr);
						}
						// Puts the pid, GUID and transaction code into the logging MDC so later
						// log lines carry them.
						LogUtils.putPidAtMDC(DefaultSystemUtils.getPid());
						
						String guid = cheader.getGuid();
						String trxCd = cheader.getTrxCd();
						
						LogUtils.putGuidAtMDC(guid);
						LogUtils.putTrxCdAtMDC(trxCd);
						
						logger.trace("guid [{}], trxCd [{}]", guid, trxCd);
						
						/**********************************************************
						 * 제어 파라미터 처리
						 **********************************************************/
						controlParams = (DefaultControlParametersImpl) container.getControlParameterIntance();
						// Same domain-aware choice as in the fixed-length resolver. Lookup
						// failures here reach the generic catch below and are wrapped with the
						// header.
						if (controlParams instanceof EnableDomainControlParameters && cheader instanceof EnableDomainContextHeader) {
							controlParams.loadControlParameters(container.getDataSoruce(), cheader.getDomainId(), cheader.getTransactionCode(), null, null);
						} else {
							controlParams.loadControlParameters(container.getDataSoruce(), cheader.getTransactionCode(), null, null);
						}
						cheader.setApplication(controlParams.getApplicationName());
						cheader.setService(controlParams.getServiceName());
						cheader.setOperation(controlParams.getOperationName());

						application = container.lookupApplication(cheader.getApplication(), cheader.getClientIp());
						service = application.lookupService(cheader.getService());
						operation = service.lookupOperation(cheader.getOperation());
						
					} else {
						/**********************************************************
						 * 입력클래스를 확인한다.
						 * 매핑정보의 입력클래스를 사용
			 			 * 매핑정보가 없으면 operation의 입력클래스를 사용
						 **********************************************************/
						DefaultInterfaceMapping mapping = null;

						// The mapping is chosen by channel type; without one, the operation's own
						// input class is used.
						mapping = InterfaceMappingUtils.getInterfaceMapping(cheader.getChlType(), controlParams.getInterfaceMappings());
						if (mapping != null) {

							logger.debug("Interface mapping infomation is existed. mapping info {}", mapping);

							inputTypeName = mapping.getInputClassNm();
						
						} else {
							inputTypeName = operation.getInputTypeName();
						}
						logger.debug("Input Class name : {}", inputTypeName);
						
						/**********************************************************
						 * 입력객체를 생성한다.
						 **********************************************************/
						if (StringUtils.hasLength(inputTypeName)) {
							// A ClassNotFoundException is wrapped by the generic catch as an
							// invalid message.
							inputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(inputTypeName);
						} else {
							inputTypeClass = null;
						}

						/**********************************************************
						 * 애플리케이션별 ObjectMapper를 캐싱한다.
						 **********************************************************/
						if ((dataMapper = (ObjectMapper) application.getObjectMapper()) == null) {
							// The first data object for an application creates its mapper and
							// caches it for later requests and responses.
							dataMapper = new ObjectMapper();
							dataMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
							application.setObjectMapper(dataMapper);
						}
						
						// Switches the codec so the data object binds with the application's
						// mapper rather than the shared one.
						parser.setCodec(dataMapper);
						
						try {
							if (inputTypeClass != null) {
								// Without an input type the data object is skipped and the data
								// stays null.
								reqDataObj = parser.readValueAs(inputTypeClass);
							} else {
								reqDataObj = null;
							}
							
						} catch (Throwable th) {
							throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
						}
					
						
						/**********************************************************
						 * Interface Mapping 처리
						 **********************************************************/
						if (mapping != null) {
							// Converts the mapped input into the operation's input type; it must
							// be an IOmmObject.
							reqDataObj = InterfaceMappingUtils.mapInputObjectInterface2Service(cheader, application, operation.getInputTypeName(), (IOmmObject) reqDataObj, controlParams);
							logger.debug("request data after mapInputObjectInterface2Service() : {}", reqDataObj);
						}
					}
				}
			}
			
			/**********************************************************
			 * 언어와 비즈니스일자
			 **********************************************************/

			if (StringUtils.hasLength(cheader.getLangCd())) {
				Locale locale = new Locale(cheader.getLangCd());
				cheader.setLocale(locale);
				logger.debug("Header LangCd [{}], locale [{}]", cheader.getLangCd(), locale);
			}

			BusinessDate bizDate = BusinessDateUtils.getCurrentBusinessDate(container.getDataSoruce(), cheader, LApplicationContext.isBatchContext());
			logger.debug("Current BXM_DATE [{}]", bizDate);

			/**********************************************************
			 * 데이타 컨테이너
			 **********************************************************/

			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_DATE, bizDate.getTrxDt());
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParams);

			// Unlike the fixed-length path, no encoding is recorded and no link transaction fields
			// are copied.
			ResolvedRequest resolvedRequest = new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.JSON);
			resolvedRequest.trxCode = cheader.getTransactionCode();
			return resolvedRequest;
			
		} catch (InvalidRequestMessageException err) {
			// Rethrown unchanged so it is not wrapped twice.
			throw err;
		} catch (Exception e) {
			// Any other exception, including a NullPointerException when no header object was
			// found, is wrapped with whatever header exists, which may be null.
			throw new InvalidRequestMessageException("invalid request message", cheader, e);
		} finally {
			if (parser != null) {
				/* parse 이후 stream close */
				try {
					// Any error raised while closing is ignored, so it does not mask the result or
					// an earlier exception.
					parser.close();
				} catch (IOException e) {}
			}
		}
		
	}

	@Override
	public void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception {

		DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;
		JsonGenerator generator = null;
		DefaultControlParametersImpl controlParams = null;

		// These are the parameters that the request resolver stored; they decide below whether
		// output mapping applies.
		controlParams = (DefaultControlParametersImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		
		/**********************************************************
		 * Generator를 생성한다.
		 **********************************************************/
		try {
			// Output is always UTF-8. Because AUTO_CLOSE_TARGET is disabled, closing the generator
			// leaves outStream open.
			generator = containerMapper.getFactory().createGenerator(outStream, JsonEncoding.UTF8);

			// The result takes the form {"header": {...}, "<ShortClassName>": {...}}, and the data
			// field is omitted unless the call succeeded.
			generator.writeStartObject();

			//====================
			//==== SystemHeader ====
			//====================

			generator.writeObjectField("header", sheader);
			
			ObjectMapper dataMapper = null;
			// With an application, the cached mapper is fetched, or created and cached if absent.
			// Without an application, dataMapper stays null.
			if (request.application != null && (dataMapper = (ObjectMapper) request.application.getObjectMapper()) == null) {
				dataMapper = new ObjectMapper();
				dataMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
				request.application.setObjectMapper(dataMapper);
			}
			
			// Only a RETURN_OK result with non-null data gets a data field.
			if (EndpointResult.RETURN_OK == response.getEndpointResult() && response.responseData != null) {

				//====================
				//==== Interface Mapping 처리 [START] ====
				//====================

				if (controlParams.getInterfaceMappings().size() > 0 && InterfaceMappingUtils.existInterfaceMapping(sheader.getChlType(), controlParams.getInterfaceMappings())) {

					IOmmObject infObject = InterfaceMappingUtils.mapOutputObjectService2Interface(sheader, request.application, (IOmmObject) response.responseData, controlParams);
					logger.debug("response data after mapOutputObjectService2Interface() : {}", infObject);

					// The header was written with the shared mapper; data is written with the
					// application's mapper.
					generator.setCodec(dataMapper);
					// The field is named after the interface object's class, using
					// ClassUtils.getShortName.
					generator.writeObjectField(ClassUtils.getShortName(infObject.getClass()), infObject);

				} else {

					//====================
					//==== ResponseData ====
					//====================
					
					generator.setCodec(dataMapper);
					// Without a mapping, the field is named after the response data's own class.
					generator.writeObjectField(ClassUtils.getShortName(response.responseData.getClass()), response.responseData);
				}

			}

			// Closes the top-level object opened with writeStartObject.
			generator.writeEndObject();
			generator.flush();

		} finally {
			if (generator != null) {
				try {
					// Closing the generator releases its resources but not outStream, and errors
					// from closing are ignored.
					generator.close();
				} catch (Exception ignore) {}
			}
		}


	}

}
