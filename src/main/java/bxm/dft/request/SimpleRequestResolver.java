/*
 * Sends XML, FLD and serialized-object requests to three delegate resolvers built in the
 * constructor, and parses JSON requests itself. The JSON path streams the body with one parser.
 * The first object value it meets is read as the context header, which selects the application,
 * service, operation, input type and the application's ObjectMapper. Object values after that are
 * read as request data with that mapper as codec. Both header and data must be found, or
 * InvalidRequestMessageException is thrown, and the parser is closed on every exit. JSON responses
 * are rejected.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.StringUtils;
import bxm.common.util.SystemUtils;
import bxm.container.ApplicationContainer;
import bxm.request.ContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.JsonMessageResolver;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleRequestResolver implements RequestResolver, JsonMessageResolver {
	private Logger logger = LoggerFactory.getLogger(SimpleRequestResolver.class);

	private RequestResolver fixedLengthDataRequestResolver = null;
	private RequestResolver serializedDataRequestResolver = null;
	private RequestResolver xmlDataRequestResolver = null;
	/**
	 * Supplies the JSON parser, and as the parser's initial codec it binds the header; request
	 * data is bound with the application's mapper instead.
	 */
	private ObjectMapper containerMapper = null;
	
	/**
	 * Each SimpleRequestResolver owns its own delegate instances and container mapper.
	 */
	public SimpleRequestResolver() {
		this.fixedLengthDataRequestResolver = new SimpleFixedLengthDataRequestResolver();
		this.serializedDataRequestResolver = new SimpleSerializedRequestResolver();
		this.xmlDataRequestResolver = new SimpleXmlRequestResolver();
		this.containerMapper = new ObjectMapper();
		this.containerMapper.configure(SerializationFeature.INDENT_OUTPUT, true);		
	}

	@Override
	public ResolvedRequest resolveXmlRequest(Class<?> headerclass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		return this.xmlDataRequestResolver.resolveXmlRequest(headerclass, inStream, charSet, container, remoteAddr);
	}

	
	@Override
	public ResolvedRequest resolveFldRequest(Class<?> headerclass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		return this.fixedLengthDataRequestResolver.resolveFldRequest(headerclass, inStream, charSet, container, remoteAddr);
	}
	
	@Override
	public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerclass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		return this.serializedDataRequestResolver.resolveSerializedObjectRequest(headerclass, inStream, container, remoteAddr);
	}

	@Override
	public ResolvedRequest resolveJsonRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		logger.debug("resolveJsonRequest start.");
		
		ContextHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		ClassLoader classLoader = null;
		Class<?> inputTypeClass = null;
		Object reqDataObj = null;		
		ObjectMapper dataMapper = null;
		
		JsonParser parser = null;
		try{
			parser = this.containerMapper.getFactory().createParser(inStream);			
			
			// the message must open with an object followed by a field name
			if (parser.nextToken() != JsonToken.START_OBJECT || parser.nextToken() != JsonToken.FIELD_NAME) {
				throw new InvalidRequestMessageException("invalid request message. not started startobject");
			}

			boolean headerRead = false;
			while (parser.nextToken() != null) {
				// Field names, scalar values and END tokens are skipped; only object values are
				// bound.
				if(parser.getCurrentToken() != JsonToken.START_OBJECT) continue;
				
				if (!headerRead) {
					try{
						// readValueAs consumes the whole object through its END_OBJECT, so objects
						// nested inside the header are never seen by the loop.
						cheader = (ContextHeader) parser.readValueAs(headerClass);
					}catch (Throwable th) {
						logger.debug(th.getMessage(), th);
						throw new InvalidRequestMessageException(th.getMessage(), th);
					}
					if( !StringUtils.hasText(cheader.getUuid()) ) cheader.setUuid(SystemUtils.generateGUID());		
					cheader.setRemoteAddr(remoteAddr);
					
					logger.debug("request header [{}].", cheader);

					// Lookup and class-loading failures here propagate as they are, not as
					// InvalidRequestMessageException.
					application = container.lookupApplication(cheader.getApplication(), remoteAddr);
					service = application.lookupService(cheader.getService());
					operation = service.lookupOperation(cheader.getOperation());
					classLoader = application.getClassLoaderRef().getClassLoader();
					inputTypeClass = classLoader.loadClass(operation.getInputTypeName());
					
					// On the first JSON request for an application, a default indenting mapper is
					// created and stored on it for reuse.
					if( (dataMapper = (ObjectMapper)application.getObjectMapper()) == null ){
						dataMapper =  new ObjectMapper();
						dataMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
						application.setObjectMapper(dataMapper);
					}					
					
					headerRead = true;
					continue;
				}

				// Switches the codec so the data binds with the application's mapper settings
				// rather than the container mapper's.
				parser.setCodec(dataMapper);
				
				try{
					// If several objects follow the header, each overwrites reqDataObj and the
					// last one is returned.
					reqDataObj = parser.readValueAs(inputTypeClass);
				}catch (Throwable th) {
					logger.debug(th.getMessage(), th);
					throw new InvalidRequestMessageException(th.getMessage(), th);
				}
			}
			// For example, a body holding only {"header":{...}} ends the loop with reqDataObj
			// still null and is rejected here.
			if (cheader == null || reqDataObj == null) {				
				throw new InvalidRequestMessageException("invalid request message. insufficient header or request data");
			}			
			return new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.JSON);
			
		} finally {
			// Close errors are swallowed so they cannot replace the returned request or the
			// exception in flight; with Jackson's default settings, closing the parser also closes
			// inStream.
			if (parser != null) {
				try { 
					parser.close(); 
				} catch (IOException e) {
					
				}
			}
		}
	}

	@Override
	public void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream)
			throws Exception {
		// JSON responses are rejected with IllegalAccessException, not the IllegalStateException
		// the other unsupported paths use.
		throw new IllegalAccessException("not supported");
	}
}
