/*
 * Writes a response as XML: a bxm-message element that wraps the JAXB-marshalled header and, for a
 * successful result with data, the response body. The body is converted to the channel's interface
 * class when the control parameters saved during request resolution hold a mapping for the
 * header's channel type. XML is the only form supported; the field and serialized-object forms
 * throw.
 */
package bxm.dft.request;

import bxm.common.util.StringUtils;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.EndpointResult;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.StreamXMLFactory;
import bxm.request.support.IOmmFieldType;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.bind.PropertyException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultXmlResponseResolver implements ResponseResolver{

	private Logger logger = LoggerFactory.getLogger(DefaultXmlResponseResolver.class);

	/**
	 * The header marshaller belongs to this resolver instance, separate from the per-application
	 * marshaller used for the body.
	 */
	private IBxmMarshaller hmarshaller = BxmMarshallerFactory.newInstance()
			.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);

	/**
	 * The map is not read; the call only makes the header marshaller write formatted fragments,
	 * and a rejected property is ignored.
	 */
	@Override
	public void setHeaderFieldProperties(Map<String, IOmmFieldType> props) {
		try {
			hmarshaller.setProperty(
					javax.xml.bind.Marshaller.JAXB_FRAGMENT,
					Boolean.TRUE);
			hmarshaller.setProperty(
					javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
		} catch (PropertyException ignore) {

		}
	}

	@Override
	public void resolveXmlResponse(ResolvedRequest request,
			ResolvedResponse response, OutputStream outStream,
			String charSet) throws Exception {
		logger.debug("response header [{}]", response.header);

		DefaultSystemHeader sheader = (DefaultSystemHeader)response.header;
		DefaultControlParametersImpl controlParams = null;

		// This entry is stored by the request resolver; a header it did not build has no control
		// parameters here.
		controlParams = (DefaultControlParametersImpl)
				sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SVC_PARAM);

		BufferedWriter bwriter = null;
		XMLStreamWriter writer = null;

		if(!StringUtils.hasText(charSet)) {
			charSet = "UTF-8";
		}
		// The writer is flushed at the end but never closed, so outStream stays open for the
		// caller.
		bwriter = new BufferedWriter(new OutputStreamWriter(
				outStream, charSet));
		writer = StreamXMLFactory.instance().getOutputFactory()
				.createXMLStreamWriter(bwriter);

		writer = new IndentingXMLStreamWriter(writer);
		((IndentingXMLStreamWriter)writer).setIndent("\t");

		//bxm-message wraps the header and the response data
		writer.writeStartElement("bxm-message");
		// The explicit newline and tab put the marshalled header on its own indented line inside
		// bxm-message.
		writer.writeCharacters("\n\t");
		//response header
		hmarshaller.marshal(response.header, writer);
		writer.writeCharacters("\n\t");

		// For any other result, or with no data, bxm-message contains only the header.
		if(EndpointResult.RETURN_OK == response.getEndpointResult()
				&& response.responseData != null){

			IBxmMarshaller marshaller = null;
			marshaller = request.application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);

			// This is the same lazy per-application cache as on the request side, so whichever
			// side runs first creates the marshaller.
			if((marshaller = request.application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB)) == null){
				marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
				marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
				marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				request.application.setMarshaller(BxmMarshallerFactory.Marshaller.JAXB, marshaller);
			}

			// Without a channel type or a matching entry, the service output is marshalled as is.
			if(   controlParams.getInterfaceMappings().size() > 0
			   && InterfaceMappingUtils.existInterfaceMapping(sheader.getChlType(), controlParams.getInterfaceMappings())){

				IOmmObject infObject = InterfaceMappingUtils.mapOutputObjectService2Interface(sheader,
																				request.application ,
																				(IOmmObject) response.responseData ,
																				controlParams);

				logger.debug("response data after mapOutputObjectService2Interface() : {}" , infObject);

				marshaller.marshal(infObject, writer);

			}else{
				marshaller.marshal(response.responseData, writer);
			}
		}

		writer.writeCharacters("\n");
		writer.writeEndElement();
		writer.flush();
	}

	@Override
	public void resolveFldResponse(ResolvedRequest request,
			ResolvedResponse response, OutputStream outStream,
			String charSet) throws Exception {

		// Only XML responses are produced; this form always throws.
		throw new IllegalAccessException("not supported");
	}

	@Override
	public void resolveSerializedObjectResponse(ResolvedRequest request,
			ResolvedResponse response, OutputStream outStream)
			throws Exception {

		throw new IllegalAccessException("not supported");
	}

}
