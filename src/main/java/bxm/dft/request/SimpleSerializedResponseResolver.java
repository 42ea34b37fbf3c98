/*
 * Writes a response to the caller's stream as Java serialization: first the header object, then
 * the response data if there is any. The XML and FLD variants reject every call with
 * IllegalStateException. The header field map is kept by the setter, but the serialized path never
 * reads it.
 */
package bxm.dft.request;

import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 직렬화된 응답 메시지를 생성하는 처리기 구현 클래스.
 */
public class SimpleSerializedResponseResolver implements ResponseResolver {

	/** logger instance */
	private Logger logger = LoggerFactory.getLogger(SimpleSerializedResponseResolver.class);
	
	/** header field properties */
	private Map<String, IOmmFieldType> headerProperties;
	
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#setHeaderFieldProperties(java.util.Map)
	 */
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
		headerProperties = props;
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveXmlResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream, java.lang.String)
	 */
	public void resolveXmlResponse(ResolvedRequest request
					   , ResolvedResponse response
					   , OutputStream outStream
					   , String charSet) throws Exception {
		throw new IllegalStateException("not supported");
	}

	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveFldResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream, java.lang.String)
	 */
	public void resolveFldResponse(ResolvedRequest request
								   , ResolvedResponse response
								   , OutputStream outStream
								   , String charSet) throws Exception {
		throw new IllegalStateException("not supported");
	}


	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveSerializedObjectResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream)
	 */
	public void resolveSerializedObjectResponse(ResolvedRequest request,
												ResolvedResponse response,
												OutputStream outStream) throws Exception {
		logger.debug("response header [{}].", response.header);
		
		ObjectOutputStream oout = null;
		
		try {
			// Constructing the ObjectOutputStream writes the serialization stream header at once.
			// Closing it in the finally block also closes outStream.
			oout = new ObjectOutputStream(outStream);
			oout.writeObject(response.header);
			oout.flush();
			// reset after each object clears the handle table on both writer and reader. Objects
			// shared by header and responseData therefore arrive as separate copies.
			oout.reset();
			
			// With null data only the header is written, so a reader must accept either one or two
			// objects.
			if (response.responseData != null) {
				oout.writeObject(response.responseData);
				oout.flush();
				oout.reset();
			}
		} finally {
			if (oout != null) {
				// Close failures are swallowed so they cannot hide an exception thrown while
				// writing.
				try { oout.close(); } catch (Exception ignore) {}
			}
		}
	}

}
