/*
 * Writes an XML response rooted at serviceMessage. The header element holds one child per
 * configured header field, and the response data follows it, marshalled by the application's JAXB
 * marshaller. setHeaderFieldProperties must be called before resolveXmlResponse, because the field
 * map is iterated to pick which header values are written. The FLD and serialized variants always
 * throw UnsupportedOperationException.
 */
package bxm.dft.request;

import bxm.common.util.StringUtils;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.ResponseResolver;
import bxm.request.StreamXMLFactory;
import bxm.request.support.IOmmFieldType;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IndentingXMLStreamWriter를 이용한 XML 응답전문 처리기.
 * <br>헤더 필드와 응답 데이터를 serviceMessage 엘리먼트로 감싸서 출력한다.
 */
public class SimpleXmlResponseResolver implements ResponseResolver {

	/** logger instance */
	private Logger logger = LoggerFactory.getLogger(SimpleXmlResponseResolver.class);
	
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
		logger.debug("response header [{}]", response.header);
		
		BufferedWriter bwriter = null;
		XMLStreamWriter writer = null;
		
		if (!StringUtils.hasText(charSet)) charSet = "UTF-8";
		bwriter = new BufferedWriter(new OutputStreamWriter(outStream, charSet));
		// The indentation tab is set on the wrapper, while explicit newline-and-tab text is also
		// written between elements below.
		writer = StreamXMLFactory.instance().getOutputFactory().createXMLStreamWriter(bwriter);
		writer = new IndentingXMLStreamWriter(writer);
		((IndentingXMLStreamWriter)writer).setIndent("\t");
		
		writer.writeStartElement("serviceMessage");
		writer.writeCharacters("\n\t");
		
		writer.writeStartElement("header");
		writer.writeCharacters("\n\t\t");
		
		IOmmObject headerOmm = (IOmmObject)response.header;
		// Header children appear in the map's iteration order; for example, a LinkedHashMap keeps
		// insertion order.
		for (IOmmFieldType field : headerProperties.values()) {
			Object fieldValue = headerOmm.get(field.getName());
			String stringValue = null;
			// Only non-blank Strings and non-empty Lists are written. Other types and blank
			// strings produce no element at all.
			if (fieldValue instanceof String && StringUtils.hasText(stringValue = fieldValue.toString())) {
				writer.writeStartElement(field.getName());
				writer.writeCharacters(stringValue);
				writer.writeEndElement();
				writer.writeCharacters("\n\t\t");
			} else if(fieldValue instanceof List && ((List)fieldValue).size() > 0) {
				// Each list item becomes a repeated element with the same name; for field msg
				// holding ["A","B"] the output is <msg>A</msg><msg>B</msg>. Items are rendered
				// with toString, so a null item throws.
				for (Object element : (List)fieldValue) {
					stringValue = element.toString();
					writer.writeStartElement(field.getName());
					writer.writeCharacters(stringValue);
					writer.writeEndElement();
					writer.writeCharacters("\n\t\t");
				}
			}
		}
		
		// The tab aligns </header> with its opening tag after the last "\n\t\t".
		writer.writeCharacters("\t");
		writer.writeEndElement();	// end header
		writer.writeCharacters("\n\t");
		
		if (response.responseData != null) {
			// Uses the JAXB marshaller already cached on the request's application, such as the
			// one SimpleXmlRequestResolver stores. The response data is written directly into this
			// writer, so it lands inside serviceMessage after the header.
			IBxmMarshaller marshaller = request.application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
			marshaller.marshal(response.responseData, writer);
		}
		
		writer.writeCharacters("\n");
		writer.writeEndElement();
		// flush, not close, leaves outStream open for the caller. No start or end document is
		// written, so the output has no XML declaration.
		writer.flush();
	}

	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveFldResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream, java.lang.String)
	 */
	public void resolveFldResponse(ResolvedRequest request
								   , ResolvedResponse response
								   , OutputStream outStream
								   , String charSet) throws Exception {
		throw new UnsupportedOperationException("Not supported by current resolver");
	}

	
	/* (non-Javadoc)
	 * @see bxm.request.ResponseResolver#resolveSerializedObjectResponse(bxm.request.ResolvedRequest, bxm.request.ResolvedResponse, java.io.OutputStream)
	 */
	public void resolveSerializedObjectResponse(ResolvedRequest request,
												ResolvedResponse response,
												OutputStream outStream) throws Exception {
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
}
