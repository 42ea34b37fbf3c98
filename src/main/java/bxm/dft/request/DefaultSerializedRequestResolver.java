/*
 * Turns a Java-serialized request stream into a ResolvedRequest. It reads the system header first
 * and fills in a GUID and client IP when they are missing. From the header's transaction code it
 * loads control parameters, which name the application, service and operation to look up. It then
 * switches the deserializer to the application's class loader and reads the body, either as
 * module-tester call arguments or as the operation's input object, optionally converted through an
 * interface mapping. The header's data container receives the business date, the transaction date
 * and the control parameters, which the serialized response resolver later reads back. The
 * deserializer is closed on every exit path.
 */
package bxm.dft.request;

import bxm.app.Application;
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
import bxm.request.ContextHeader;
import bxm.request.EnableDomainContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.OmmDeserializer;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only serialized-object requests are handled; the fixed-length and XML entry points always throw
 * UnsupportedOperationException.
 */
public class DefaultSerializedRequestResolver
	implements RequestResolver {

	/**
	 * LOGGER
	 */
	private Logger logger = 
			LoggerFactory.getLogger(DefaultSerializedRequestResolver.class);
	
	/**
	 * The order of steps matters: the header must be read before the body, and control parameters
	 * must be loaded before the lookups, because the lookups use the names those parameters
	 * supply.
	 */
	@Override
	public ResolvedRequest resolveSerializedObjectRequest(
			Class<?> headerClass, 
			InputStream inStream, 
			ApplicationContainer container, 
			String remoteAddr)
			throws Exception {
		
		
		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Object reqDataObj = null;	
		OmmDeserializer deserializer = null;
		String inputTypeName = null;
				
		try {
			
			deserializer = newDeserializer(inStream, headerClass.getClassLoader());
			
			try {	
				
				// If the first object is not a DefaultSystemHeader, the failed cast is wrapped
				// like any other read error, with no header attached because none exists yet.
				cheader = (DefaultSystemHeader)deserializer.readObject();
				
			} catch (Throwable th) {
				
				throw new InvalidRequestMessageException(th.getMessage(), th);
			}
			
			// The GUID and client IP are filled in only when the caller sent none, so values
			// supplied by the client are kept.
			if(!StringUtils.hasText(cheader.getGuid())){
				cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
			}
			
			if (!StringUtils.hasText(cheader.getClientIp())) {
				cheader.setClientIp(remoteAddr);
			}

			// The process id, GUID and transaction code go into the logging MDC, so every later
			// log line in this thread carries them.
			LogUtils.putPidAtMDC(DefaultSystemUtils.getPid());
			
			//guid
			String guid = cheader.getGuid();
			String trxCd = cheader.getTrxCd();
			
			LogUtils.putGuidAtMDC(guid);
			LogUtils.putTrxCdAtMDC(trxCd);	
			
			logger.trace("guid [{}], trxCd [{}]", guid, trxCd);
			
			/* control parameter setting */
			DefaultControlParametersImpl controlParams 
				= (DefaultControlParametersImpl)container.getControlParameterIntance();
			
			// The domain-aware overload is chosen only when both the parameters and the header
			// support domains; otherwise parameters are loaded by transaction code alone.
			if (controlParams instanceof EnableDomainControlParameters && 
					cheader instanceof EnableDomainContextHeader) {
				
				controlParams.loadControlParameters(
						container.getDataSoruce(), 
						cheader.getDomainId(), 
						cheader.getTransactionCode(), 
						null, 
						null);
			} else {
				controlParams.loadControlParameters(
						container.getDataSoruce(), 
						cheader.getTransactionCode(), 
						null, 
						null);
			}
			
			// The header's application, service and operation names are overwritten with those
			// from the control parameters, so routing follows configuration and not the client.
			cheader.setApplication(controlParams.getApplicationName());
			cheader.setService(controlParams.getServiceName());
			cheader.setOperation(controlParams.getOperationName());
			
			application = container.lookupApplication(cheader.getApplication(), cheader.getClientIp());
			service = application.lookupService(cheader.getService());
			operation = service.lookupOperation(cheader.getOperation());
			
			// The body may hold application-specific classes, so from here on classes resolve
			// through the application's loader; the whitelist in newDeserializer still applies.
			deserializer.setClassLoaderToUse(application.getClassLoaderRef().getClassLoader());
			
			try {
				
				// Requests marked as module-tester calls carry call arguments instead of an input
				// object; see isUseModuleTester for the test.
				if (isUseModuleTester(cheader)) {
					
					// A map-backed IOmmObject that holds the tester call description; get returns
					// null for any key that was never set.
					reqDataObj = new IOmmObject() {
						
						@XmlTransient
						@JsonIgnore
						private Hashtable<String, Object> htDynamicVariable =
									new Hashtable<String, Object>();
						
						@Override
						public void set(String key, Object value) {
							htDynamicVariable.put(key, value);
						}
						
						@Override
						public Object get(String key) {
							
							if (htDynamicVariable.containsKey(key)) {
								return htDynamicVariable.get(key);
							}
							
							return null;
						}					
						
					};
					
					String beanFullName = cheader.getBeanFullName();
					String beanMethodName = cheader.getBeanMethodName();
					int methodParamCount = cheader.getMethodParamCount();
					
					String beanMethodReturnFullName = cheader.getBeanMethodReturnFullName();	
					
					((IOmmObject)reqDataObj).set("beanFullName", (beanFullName));	
					((IOmmObject)reqDataObj).set("beanMethodName", (beanMethodName));
					((IOmmObject)reqDataObj).set("methodParamCount", (methodParamCount));
					((IOmmObject)reqDataObj).set("beanMethodReturnFullName", (beanMethodReturnFullName));	
					
					List<Object> paramObjList = new ArrayList<Object>();
					List<Class<?>> paramClassList = new ArrayList<Class<?>>();
					Object paramObj = null;
					
					// Exactly methodParamCount further objects are read in stream order; with a
					// count of zero or less, neither list is ever stored, and get returns null for
					// both keys.
					for (int i = 0; i < methodParamCount; i++) {
						paramObj = deserializer.readObject();
						paramObjList.add(paramObj);
						// A null argument records a null class, so for arguments (null, "x") the
						// class list is [null, String].
						paramClassList.add(paramObj != null ? paramObj.getClass() : null);
						
						((IOmmObject)reqDataObj).set("paramClassList", (paramClassList));
						((IOmmObject)reqDataObj).set("paramObjList", (paramObjList));
					}
					
				} else {
		
					DefaultInterfaceMapping mapping = null;
					
					/* 
					 * Interface 인터페이스 정보 설정
					 */
					mapping = InterfaceMappingUtils.getInterfaceMapping(cheader.getChlType(), controlParams.getInterfaceMappings());
	
					if (mapping != null) {
						logger.debug("Interface mapping infomation is existed. mapping info {}", mapping);
						inputTypeName = mapping.getInputClassNm();
					} else {
						inputTypeName = operation.getInputTypeName();
					}
	
					logger.debug("Input Class name : {}", inputTypeName);
						
					// When the type name is null or empty, no body is read and the request data
					// stays null, even if more bytes follow.
					if (StringUtils.hasLength(inputTypeName)){
						reqDataObj = deserializer.readObject();
					} else {
						reqDataObj = null;
					}
	
					if (mapping != null) {
						// The object read in the interface's shape is converted into the
						// operation's own input type, so the service always receives its declared
						// type.
						reqDataObj = InterfaceMappingUtils.mapInputObjectInterface2Service(cheader, application, operation.getInputTypeName(), (IOmmObject)reqDataObj, controlParams);
						
						logger.debug("request data after mapInputObjectInterface2Service() : {}", reqDataObj);
					}
				}			
				
			}  catch (Throwable th) {
				
				// From this point the wrapped exception carries the header, so the failure can be
				// tied to the GUID and transaction code.
				throw new InvalidRequestMessageException(th.getMessage(),	cheader, th);
			}
			
			if ( StringUtils.hasLength(cheader.getLangCd()) ) {
				Locale locale = new Locale(cheader.getLangCd());
				cheader.setLocale( locale );
				logger.debug("Header LangCd [{}], locale [{}]", cheader.getLangCd(), locale);
			}

			/* business date */
			BusinessDate bizDate = BusinessDateUtils.getCurrentBusinessDate(container.getDataSoruce(), cheader, LApplicationContext.isBatchContext());
			logger.debug("Current BXM_DATE [{}]", bizDate);
			
			// add business context data in switching request
			cheader.setDataContainer(new HashMap<Object, Object>());
			if ( !StringUtils.hasLength(cheader.getLangCd()) ) {
				cheader.setLocale(Locale.getDefault());
			}
			
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);
			
			// add trx date 
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_DATE, bizDate.getTrxDt());
			
			//created control parameter at request resolver point
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParams);
			
			// trxCode is set from getTransactionCode, the value that drove parameter loading, and
			// not from the getTrxCd value logged above.
			ResolvedRequest resolvedRequest = 
					new ResolvedRequest(application, service, operation,
										cheader, reqDataObj, RequestTrace.MessageType.SERIALIZED_OBJ);
			
			/* trxCd */
			resolvedRequest.trxCode = cheader.getTransactionCode();
			
			return resolvedRequest;
			
		} finally {
			// Failures while closing are ignored, so they never hide the result or the original
			// exception; deserializer is null only if construction itself threw.
			if (deserializer != null) 
				try {deserializer.close();} catch(Exception ignore) {}
		}
	}

	@Override
	public ResolvedRequest resolveFldRequest(
			Class<?> headerClass, 
			InputStream inStream, 
			String charSet, 
			ApplicationContainer container, 
			String remoteAddr) 
			throws Exception {
		
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	@Override
	public ResolvedRequest resolveXmlRequest(
			Class<?> headerClass, 
			InputStream inStream, 
			String charSet, 
			ApplicationContainer container, 
			String remoteAddr) 
			throws Exception {
		
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
	
	/* 요청 전문이 싣는 클래스(헤더, OMM 객체, 그 값인 java.lang/java.util/java.math 클래스와 배열)만 역직렬화하는 스트림 */
	static OmmDeserializer newDeserializer(InputStream inStream, ClassLoader classLoader) throws IOException {
		// Every class descriptor in the stream, including header, body and nested fields, passes
		// through this check before any object is created.
		return new OmmDeserializer(inStream, classLoader) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cl = super.resolveClass(desc);
				Class<?> type = cl;
				// Arrays are judged by their innermost element type, so String[][] is checked as
				// String.
				while (type.isArray()) {
					type = type.getComponentType();
				}
				String name = type.getName();
				// For java.util.concurrent.ConcurrentHashMap the package is java.util.concurrent,
				// which is not java.util and so is rejected; a class with no dot yields an empty
				// package, which passes only if it is primitive or an OMM or header type.
				String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
				if (type.isPrimitive() || IOmmObject.class.isAssignableFrom(type) || ContextHeader.class.isAssignableFrom(type)
						|| "java.lang".equals(pkg) || "java.util".equals(pkg) || "java.math".equals(pkg)) {
					return cl;
				}
				// The InvalidClassException ends readObject, and the callers wrap it as
				// InvalidRequestMessageException.
				throw new InvalidClassException(desc.getName(), "not a request message class");
			}
		};
	}

	/* module tester 호출 여부 판단 */
	private boolean isUseModuleTester(DefaultSystemHeader header)
	{
		String beanFullName 		= header.getBeanFullName();
		String beanMethodName 	= header.getBeanMethodName();
		String trxCd = header.getTransactionCode();
		
		// The transaction code is compared only when both bean names are present; the same test in
		// the response resolver keeps both directions in step.
		if (beanFullName != null && beanMethodName != null && trxCd.equals("TRXDUMMY00")) 
			return true;
		else
			return false;
	}
}
