/*
 * Turns a fixed-length (OMM_FLD) request stream into a ResolvedRequest. A shared header marshaller
 * first reads the context header off the stream. The application, service and operation named in
 * that header are then looked up in the container. The application's own FLD marshaller reads the
 * operation's input type from the rest of the same stream. The two unmarshal calls must run in
 * this order, because the body read starts where the header read stopped. XML and
 * serialized-object requests are rejected with IllegalStateException.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.Assert;
import bxm.common.util.StringUtils;
import bxm.common.util.SystemUtils;
import bxm.container.ApplicationContainer;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.request.ContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFixedLengthDataRequestResolver implements RequestResolver {
	private Logger logger = LoggerFactory.getLogger(SimpleFixedLengthDataRequestResolver.class);

	/**
	 * One header marshaller per resolver instance, used for every request's header whatever
	 * application the request targets.
	 */
	private IBxmMarshaller hmarshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);

	@Override
	public ResolvedRequest resolveXmlRequest(Class<?> headerclass, InputStream inStream, String charset,
			ApplicationContainer container, String remoteAddr) throws Exception {
		throw new IllegalStateException("not supported");
	}

	@Override
	public ResolvedRequest resolveFldRequest(Class<?> headerclass, InputStream inStream, String encoding,
			ApplicationContainer container, String remoteAddr) throws Exception {
		// The header class is required, since it is the type the leading bytes are unmarshalled
		// into.
		Assert.notNull(headerclass, "headerClass can not be null.");		
	
		
		ContextHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		Class<?> inputTypeClass = null;
		Object reqDataObj = null;
		IBxmMarshaller marshaller = null;		
		
		try{
			// Any failure reading the header, such as a short or malformed stream, is rethrown as
			// InvalidRequestMessageException with the original as cause.
			cheader = (ContextHeader) this.hmarshaller.unmarshal(headerclass, inStream, encoding);				
		}catch (Throwable th) {
			throw new InvalidRequestMessageException(th.getMessage(), th);
		}
		
		// A missing or blank uuid is replaced by a generated GUID, so every resolved header
		// carries one.
		if( !StringUtils.hasText(cheader.getUuid()) ) cheader.setUuid(SystemUtils.generateGUID());		
		cheader.setRemoteAddr(remoteAddr);
		
		logger.debug("request header [{}].", cheader);

		// Unlike unmarshal errors, failures from the application, service or operation lookups
		// propagate unwrapped.
		application = container.lookupApplication(cheader.getApplication(), remoteAddr);
		
		// set default marshaller of this application
		if ((marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {			
			// On the first FLD request for an application, a default marshaller is created and
			// stored on it, and later requests reuse that stored instance.
			marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
			application.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
		}
		
		service = application.lookupService(cheader.getService()); 
		operation = service.lookupOperation(cheader.getOperation());
				
		// The input type is loaded by name through the application's class loader, so it can be a
		// class that only the application itself provides.
		inputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(operation.getInputTypeName());
		
		try{
			// Continues reading from where the header unmarshal left the stream.
			reqDataObj =marshaller.unmarshal(inputTypeClass, inStream, encoding); 
		}catch (Throwable th) {
			throw new InvalidRequestMessageException(th.getMessage(), th);
		}
		
	
		return new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.FLD);
	}

	@Override
	public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerclass, InputStream inStream,
			ApplicationContainer container, String remoteAddr) throws Exception {
		throw new IllegalStateException("not supported");
	}
}
