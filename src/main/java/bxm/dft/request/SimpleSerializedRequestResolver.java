/*
 * Builds a ResolvedRequest from a stream of Java-serialized objects: a context header followed by
 * the request body. Only serialized-object requests are handled, and the XML and fixed-length
 * entry points throw IllegalStateException. The header is read with the header class's loader and
 * used to find the application, service and operation. The deserializer is then switched to the
 * application's class loader before the body is read.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.Assert;
import bxm.common.util.StringUtils;
import bxm.common.util.SystemUtils;
import bxm.container.ApplicationContainer;
import bxm.request.ContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.OmmDeserializer;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.io.EOFException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSerializedRequestResolver implements RequestResolver {

	private Logger logger = LoggerFactory.getLogger(SimpleSerializedRequestResolver.class);
	
	@Override
	public ResolvedRequest resolveXmlRequest(
			Class<?> headerclass, InputStream inStream,
			String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		
		throw new IllegalStateException("not supported");
		
	}

	@Override
	public ResolvedRequest resolveFldRequest(
			Class<?> headerclass, InputStream inStream,
			String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		
		throw new IllegalStateException("not supported");
		
	}

	@Override
	public ResolvedRequest resolveSerializedObjectRequest(
			Class<?> headerclass, InputStream inStream, ApplicationContainer container, String remoteAddr)
			throws Exception {
		
		// The header class supplies the class loader used to read the header object, so it must be
		// non-null.
		Assert.notNull(headerclass, "headerClass can not be null.");
		
		ContextHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		
		Object reqDataObj = null;
		
		OmmDeserializer deserializer = null;
		
		try {
			
			// Starts with the header class's loader, which only has to resolve the header type.
			deserializer = DefaultSerializedRequestResolver.newDeserializer(inStream, headerclass.getClassLoader());
			
			try {
				// Any failure while reading the header, or an object of the wrong type, becomes
				// InvalidRequestMessageException.
				cheader = (ContextHeader)deserializer.readObject();
			} catch(Throwable th) {
				throw new InvalidRequestMessageException(th.getMessage(), th);
			}

			// A header without a GUID gets a generated one, so every resolved request carries an
			// identifier.
			if( !StringUtils.hasText(cheader.getUuid()) ) {
				cheader.setUuid(SystemUtils.generateGUID());
			}

			cheader.setRemoteAddr(remoteAddr);

			logger.debug("request header [{}].", cheader);

			// Each lookup depends on the previous result: application by name and remote address,
			// then service, then operation.
			application = container.lookupApplication(cheader.getApplication(), remoteAddr);
			service = application.lookupService(cheader.getService());
			operation = service.lookupOperation(cheader.getOperation());

			// Must come before the body read so that classes from the application's own loader can
			// be resolved.
			deserializer.setClassLoaderToUse(application.getClassLoaderRef().getClassLoader());

			try {
				reqDataObj = deserializer.readObject();
				deserializer.close();
			} catch(EOFException e) {
				// End of stream means a header with no body; the request continues with null
				// request data.
				logger.warn("request has no sufficient data stream.", e);
			} catch (Throwable th) {
				throw new InvalidRequestMessageException(th.getMessage(), th);
			}

			return new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.SERIALIZED_OBJ);
			
		} finally {
			
			if( deserializer != null ) {
				// Closes the deserializer on every path, ignoring close errors.
				try { deserializer.close(); } catch(Exception e) {}
			}
			
		}
		
	}

}
