/*
 * Writes a fixed-length response: the header is always marshalled first with this resolver's own
 * OMM_FLD marshaller. When the request names an application and there is response data, the body
 * is appended to the same stream with that application's FLD marshaller. That marshaller is
 * created and stored on the application on first use. XML and serialized-object responses are
 * rejected with IllegalStateException.
 */
package bxm.dft.request;

import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.support.IOmmFieldType;

import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFixedLengthDataResponseResolver implements ResponseResolver {
	private Logger logger = LoggerFactory.getLogger(SimpleFixedLengthDataResponseResolver.class);

	private IBxmMarshaller hmarshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);

	private Map<String, IOmmFieldType> headerProperties;
	
	@Override
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
		this.headerProperties = props;
	}
	
	@Override
	public void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String charSet)
			throws Exception {
		throw new IllegalStateException("not supported");
	}

	@Override
	public void resolveSerializedObjectResponse(ResolvedRequest request, ResolvedResponse response,
			OutputStream outStream) throws Exception {
		throw new IllegalStateException("not supported");
	}

	@Override
	public void resolveFldResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream, String encoding)
			throws Exception {
		logger.debug("response header [{}].", response.header);
		
		// The header is written before any checks, so a response with a null request, no
		// application or no data still outputs its header, and only the header.
		this.hmarshaller.marshal(response.header, outStream, encoding);

		IBxmMarshaller marshaller = null;

		// The body is written only when all three are present, since the application supplies the
		// marshaller and the data is what gets marshalled.
		if (request != null && request.application != null && response.responseData != null) {

			// Reuses the marshaller stored on the application, or creates and stores the default
			// FLD one, the same rule the request side applies.
			if ((marshaller = request.application.getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD)) == null) {
				marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);
				request.application.setMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD, marshaller);
			}
			logger.debug("response data [{}].", response.responseData);

			marshaller.marshal(response.responseData, outStream, encoding);
		}
	}

}
