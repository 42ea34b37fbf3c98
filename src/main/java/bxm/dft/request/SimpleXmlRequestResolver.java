/*
 * Parses an XML request in one pass over StAX events and returns a ResolvedRequest tagged
 * MessageType.XML. Text of leaf elements is copied into a fresh header instance, keyed by element
 * local name, until the first </header> closes. At the first start element after that, the
 * header's application, service and operation names are resolved through the container. The body
 * element is then unmarshalled by JAXB into the operation's input type. The header class needs a
 * no-argument constructor and must implement both IOmmObject and ContextHeader.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.Assert;
import bxm.common.util.StringUtils;
import bxm.common.util.SystemUtils;
import bxm.container.ApplicationContainer;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestResolver;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.StreamXMLFactory;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.stream.events.XMLEvent;

import org.codehaus.stax2.XMLEventReader2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XMLEventReader를 이용한 XML 요청전문 처리기.
 * <br>헤더 클래스는 ContextHeader를 구현한 클래스여야 한다.
 */
public class SimpleXmlRequestResolver implements RequestResolver {

	/** logger instance */
	private Logger logger = LoggerFactory.getLogger(SimpleXmlRequestResolver.class);
	
	
	/* (non-Javadoc)
	 * @see bxm.request.RequestResolver#resolveXmlRequest(java.lang.Class, java.io.InputStream, java.lang.String, bxm.container.ApplicationContainer, java.lang.String)
	 */
	public ResolvedRequest resolveXmlRequest(Class<?> headerclass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		Assert.notNull(headerclass, "headerClass can not be null.");
		// The default charset applies both to decoding the input and to the buffered writer.
		if (!StringUtils.hasText(charSet)) charSet = "UTF-8";
		
		// State moves -1 to 1 on the first <header> start, 1 to 0 on its matching end, then 0 to 2
		// right after that event, at the bottom of the loop.
		int headerStack = -1;	// -1=헤더 이전, 1=헤더 파싱중, 0=헤더 종료, 2=본문 파싱
		String localName = "";
		
		IOmmObject header = null;
		BufferedReader inReader = null;
		XMLEventReader2 reader = null;
		XMLStreamWriter2 writer = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(bout, charSet));
		
		ContextHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation = null;
		ClassLoader classLoader = null;
		Class<?> inputTypeClass = null;
		Object reqDataObj = null;
		
		try {
			// Fails if the header class has no accessible no-argument constructor, and fails with
			// ClassCastException if it is not an IOmmObject.
			header = (IOmmObject) headerclass.newInstance();
			
			inReader = new BufferedReader(new InputStreamReader(inStream, charSet));
			reader = (XMLEventReader2)StreamXMLFactory.instance().getInputFactory().createXMLEventReader(inReader);
			writer = (XMLStreamWriter2)StreamXMLFactory.instance().getOutputFactory().createXMLStreamWriter(bwriter);
			
			XMLEvent event = null;
			int eventType;

			// 헤더를 파싱한 뒤, 본문의 첫 시작 엘리먼트에서 요청 데이터를 언마샬한다.
			while (reader.hasNextEvent() && !reader.peek().isEndDocument()) {
				// Before state 2 every event is consumed here and classified by the switch below.
				// In state 2 events are only peeked, so the body's start element is left for the
				// unmarshaller.
				if (headerStack != 2) {
					event = reader.nextEvent();
				} else {
					// 본문 시작 엘리먼트 전의 이벤트는 건너뛴다.
					if (!reader.peek().isStartElement()) {
						reader.nextEvent();
						continue;
					}
					
					// The cast happens only once the header is complete. A header class that is
					// not a ContextHeader fails here.
					cheader = (ContextHeader)header;
					// A UUID is generated only when the request did not carry a non-blank one.
					if (!StringUtils.hasText(cheader.getUuid())) {
						cheader.setUuid(SystemUtils.generateGUID());
					}
					cheader.setRemoteAddr(remoteAddr);
					logger.debug("request header [{}]", cheader);
					
					// lookup service
					application = container.lookupApplication(cheader.getApplication(), remoteAddr);
					service = application.lookupService(cheader.getService());
					operation = service.lookupOperation(cheader.getOperation());
					classLoader = application.getClassLoaderRef().getClassLoader();
					// The input type is loaded through the application's own class loader, not
					// this resolver's.
					inputTypeClass = classLoader.loadClass(operation.getInputTypeName());

					IBxmMarshaller marshaller = null;
					// The JAXB marshaller is cached on the application. The first request creates
					// one with fragment and formatted-output set, and later requests reuse it.
					if ((marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB)) == null) {
						marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
						marshaller.setProperty("jaxb.fragment", Boolean.TRUE);
						marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
						application.setMarshaller(BxmMarshallerFactory.Marshaller.JAXB, marshaller);
					}
					
					try { 
						// The reader is positioned at the body start element, and the unmarshaller
						// consumes that element.
						reqDataObj = marshaller.unmarshal(inputTypeClass, reader);
					} catch (Throwable th) {
						throw new InvalidRequestMessageException(th.getMessage(), cheader, th);
					}
					// Events after the body element are never read.
					break;
				}
				
				eventType = event.getEventType();
				
				switch (eventType) {
					case XMLEvent.START_ELEMENT:
						// The latest start element's name becomes the key for the text that
						// follows it.
						localName = event.asStartElement().getName().getLocalPart();
						// Only the first <header> start changes state. A nested element also named
						// header does not.
						if ((headerStack == -1) && "header".equals(localName)) {
							headerStack = 1;
						}
						break;										
					case XMLEvent.END_ELEMENT:
						localName = event.asEndElement().getName().getLocalPart();
						if ((headerStack == 1) && "header".equals(localName)) {
							headerStack = 0;
						}
						// Clearing the name makes text after a closing tag, such as indentation,
						// fall into the skip below.
						localName = null;
						break;
					case XMLEvent.CHARACTERS:
					case XMLEvent.CDATA:
						if (localName == null) {
							continue;
						}
						String value = event.asCharacters().getData();
						// Blank text is ignored, so whitespace never overwrites a header field.
						if (!StringUtils.hasText(value)) {
							continue;
						}
						
						// State 2 never reaches this switch, so text is also copied in state -1. A
						// leaf before <header> is set on the header too; for example
						// <application>APP</application> calls header.set("application", "APP").
						if (headerStack != 2) {
							header.set(localName, value);
						}
						break;						
				}
				
				// 헤더 종료 후 본문 파싱으로 전환
				if (headerStack == 0) {
					// The switch happens only after the </header> event is handled, so the next
					// iteration starts peeking.
					headerStack = 2;
				}
			}
			
			// Thrown when </header> never closed, or when the document ended before any body start
			// element.
			if (headerStack != 2 || cheader == null) {
				throw new InvalidRequestMessageException("unmatched tag in requested xml stream.");
			}

		} finally {
			// Closing the StAX reader does not close its source, so inReader is closed explicitly,
			// which also closes inStream. Close errors are ignored.
			if (writer != null) try { writer.close(); } catch (Exception ignore) {};
			if (reader != null) try { reader.close(); } catch (Exception ignore) {};
			if (inReader != null) try { inReader.close(); } catch (IOException ignore) {}; 
		}
		
		return new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.XML);
	}


	
	/* (non-Javadoc)
	 * @see bxm.request.RequestResolver#resolveFldRequest(java.lang.Class, java.io.InputStream, java.lang.String, bxm.container.ApplicationContainer, java.lang.String)
	 */
	public ResolvedRequest resolveFldRequest(Class<?> headerClass, InputStream inStream, String charSet, ApplicationContainer container, String remoteAddr) throws Exception {
		// Only XML requests are handled by this resolver.
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
	
	/* (non-Javadoc)
	 * @see bxm.request.RequestResolver#resolveSerializedObjectRequest(java.lang.Class, java.io.InputStream, bxm.container.ApplicationContainer, java.lang.String)
	 */
	public ResolvedRequest resolveSerializedObjectRequest(Class<?> headerClass, InputStream inStream, ApplicationContainer container, String remoteAddr) throws Exception {
		throw new UnsupportedOperationException("Not supported by current resolver");
	}
}
