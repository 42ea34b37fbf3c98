/*
 * Routes each response format to its own resolver, all four of which are built in the constructor
 * and held for the life of the object. The fixed-length, serialized-object, XML and JSON writers
 * are each a plain pass-through to the matching delegate. Header field properties go to the
 * fixed-length, serialized and XML delegates. Health-check responses depend on what the
 * fixed-length delegate supports. This class only writes JSON and does not parse it.
 */
package bxm.dft.request;

import bxm.container.ApplicationContainer;
import bxm.request.JsonMessageResolver;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultResponseResolver 
	implements ResponseResolver, JsonMessageResolver, HealthCheckResponseResolver {

	private Logger logger = LoggerFactory.getLogger(DefaultResponseResolver.class);
	
	/**
	 * Declared as ResponseResolver, so a call here reaches any format method, but each delegate is
	 * meant to serve only its own format.
	 */
	private ResponseResolver fixedLengthDataResponseResolver;
	private ResponseResolver serializedDataResponseResolver;
	private ResponseResolver xmlDataResponseResolver;
	private JsonMessageResolver jsonDataResponseResolver;
	
	/**
	 * Every delegate is created eagerly here, so each instance owns its own set of resolvers and
	 * shares none of them.
	 */
	public DefaultResponseResolver() {
		this.fixedLengthDataResponseResolver = new DefaultFixedLengthDataResponseResolver();
		this.serializedDataResponseResolver = new DefaultSerializedResponseResolver();
		this.xmlDataResponseResolver = new DefaultXmlResponseResolver();
		this.jsonDataResponseResolver = new DefaultJsonResolver();
	}

	public void resolveFldResponse(ResolvedRequest request, ResolvedResponse response,
			OutputStream outStream, String encoding) throws Exception {

		this.fixedLengthDataResponseResolver.resolveFldResponse(request, response, outStream, encoding);
		
	}

	public void resolveSerializedObjectResponse(ResolvedRequest request, ResolvedResponse response,
				OutputStream outStream) throws Exception {

		this.serializedDataResponseResolver.resolveSerializedObjectResponse(request, response, outStream);
	}

	public void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, 
			OutputStream outStream, String encoding) throws Exception {

		this.xmlDataResponseResolver.resolveXmlResponse(request, response, outStream, encoding);
	}
	
	/**
	 * The JSON delegate is left out because it is typed as JsonMessageResolver, which this class
	 * uses only for resolveJsonResponse.
	 */
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
		
		this.fixedLengthDataResponseResolver.setHeaderFieldProperties(props);
		this.serializedDataResponseResolver.setHeaderFieldProperties(props);
		this.xmlDataResponseResolver.setHeaderFieldProperties(props);
	}
	
	@Override
	public void resolveHealthCheckResponse(ResolvedRequest request, OutputStream outStream, String encoding)
			throws Exception {
		
		// The health check is written only when the fixed-length delegate implements
		// HealthCheckResponseResolver; otherwise the call writes nothing to the stream and does
		// not fail.
		if (this.fixedLengthDataResponseResolver instanceof HealthCheckResponseResolver) {
			((HealthCheckResponseResolver)this.fixedLengthDataResponseResolver).resolveHealthCheckResponse(request, outStream, encoding);
		}
	}
	
	@Override
	public ResolvedRequest resolveJsonRequest(
			Class<?> headerClass,
			InputStream inStream,
			ApplicationContainer container,
			String remoteAddr) throws Exception{
		// This class only writes JSON responses, so JSON requests must be parsed by another
		// resolver.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
	
	@Override
	public void resolveJsonResponse(ResolvedRequest request, ResolvedResponse response,
			OutputStream outStream) throws Exception {
		this.jsonDataResponseResolver.resolveJsonResponse(request, response, outStream);
	}
}
