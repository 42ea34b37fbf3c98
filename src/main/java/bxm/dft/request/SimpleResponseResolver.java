/*
 * Writes responses by format: XML, fixed-length and serialized-object responses go to three
 * dedicated resolvers built in the constructor, while JSON responses are written here with
 * Jackson. Header field properties set on this object are forwarded to all three delegates, and
 * JSON requests are rejected.
 */
package bxm.dft.request;

import bxm.common.util.ClassUtils;
import bxm.container.ApplicationContainer;
import bxm.request.JsonMessageResolver;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleResponseResolver implements ResponseResolver, JsonMessageResolver {

	private Logger logger = LoggerFactory.getLogger(SimpleResponseResolver.class);
	
	private ResponseResolver fixedLengthDataResponseResolver;
	private ResponseResolver serializedDataResponseResolver;
	private ResponseResolver xmlDataResponseResolver;
	
	/**
	 * Serializes the JSON envelope and the header with indented output; response data uses each
	 * application's own mapper instead.
	 */
	private ObjectMapper containerMapper;
	
	/**
	 * The delegates are created eagerly, so every forwarding method can call them without null
	 * checks.
	 */
	public SimpleResponseResolver() {

		fixedLengthDataResponseResolver = new SimpleFixedLengthDataResponseResolver();
		serializedDataResponseResolver = new SimpleSerializedResponseResolver();
		xmlDataResponseResolver = new SimpleXmlResponseResolver();
		
		containerMapper = new ObjectMapper();
		containerMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#setHeaderFieldProperties(java.util.Map)
	 */
	@Override
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
		// The same property map is forwarded to every delegate, so all formats share one header
		// field mapping.
		fixedLengthDataResponseResolver.setHeaderFieldProperties(props);
		serializedDataResponseResolver.setHeaderFieldProperties(props);
		xmlDataResponseResolver.setHeaderFieldProperties(props);
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveXmlResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream, java.lang.String)
	 */
	@Override
	public void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String charSet) throws Exception {
		
		xmlDataResponseResolver.resolveXmlResponse(request, response, outStream, charSet);
		
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveFldResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream, java.lang.String)
	 */
	@Override
	public void resolveFldResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String charSet) throws Exception {
		
		fixedLengthDataResponseResolver.resolveFldResponse(request, response, outStream, charSet);
		
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveSerializedObjectResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream)
	 */
	@Override
	public void resolveSerializedObjectResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream)
			throws Exception {
		
		serializedDataResponseResolver.resolveSerializedObjectResponse(request, response, outStream);
		
	}

	@Override
	public ResolvedRequest resolveJsonRequest(Class<?> headerclass, InputStream inStream, ApplicationContainer container,
			String remoteAddr) throws Exception {
		
		// This resolver does not parse JSON requests; any caller gets IllegalAccessException.
		throw new IllegalAccessException("not supported");
		
	}

	@Override
	public void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream)
			throws Exception {

		logger.debug("response header [{}].", response.header);

		JsonGenerator generator = null;

		try {

			// JSON output is always UTF-8 whatever the request's encoding; a generator made from
			// the container mapper's factory uses that mapper to write the header.
			generator = containerMapper.getFactory().createGenerator(outStream, JsonEncoding.UTF8);

			generator.writeStartObject();

			generator.writeObjectField("header", response.header);

			// Data is written only when the request, its application and the response data all
			// exist; otherwise the object holds just "header".
			if( request != null && request.application != null && response.responseData != null ) {

				ObjectMapper dataMapper = null;

				// An application's mapper is created on first use and stored on the application,
				// so later responses for it reuse the same instance.
				if( (dataMapper = (ObjectMapper)request.application.getObjectMapper()) == null ) {

					dataMapper = new ObjectMapper();
					dataMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

					request.application.setObjectMapper(dataMapper);

				}

				logger.debug("response data [{}].", response.responseData);

				// Switching the codec makes the body use the application's mapper, while the
				// header above used the container mapper.
				generator.setCodec(dataMapper);
				// The field name is derived from the data's class through ClassUtils.getShortName.
				generator.writeObjectField(ClassUtils.getShortName(response.responseData.getClass()), response.responseData);

			}

			generator.writeEndObject();
			// Flushed before the finally block closes the generator.
			generator.flush();
			
		} finally {
			
			if( generator != null ) {
				// Close errors are ignored so an exception thrown while writing is the one that
				// propagates.
				try { generator.close(); } catch(Exception e) {}
			}
			
		}

	}
}
