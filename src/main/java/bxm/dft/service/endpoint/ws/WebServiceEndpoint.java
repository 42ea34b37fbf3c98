/*
 * Handles a SOAP payload whose root is "Request": it copies element text from the header section
 * into a header object, and picks the operation from control parameters keyed by the header's
 * transaction code. It then unmarshals the body that follows with JAXB, runs it through
 * GenericServiceExecutor and writes an XML response holding the header and the result.
 * setApplicationContainer and setApplication must both be called before service, because parsing
 * needs the header class, trace, application and container. When the container enables image
 * logging, the raw request bytes and the serialized response are passed to RequestTrace. Failures
 * become platform or service error responses, except ThreadDeath, which is rethrown with no
 * response.
 */
package bxm.dft.service.endpoint.ws;

import bxm.app.Application;
import bxm.common.util.ClassUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.GenericServiceExecutor;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultSystemHeader;
import bxm.instance.context.control.ControlParameters;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.CannotCreateImageLoggingException;
import bxm.request.ContextHeader;
import bxm.request.EndpointResult;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestInterceptor;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;
import bxm.request.StreamXMLFactory;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.beans.Introspector;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.stream.StreamSource;

import org.codehaus.stax2.XMLEventReader2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.server.endpoint.annotation.Endpoint;
import org.springframework.ws.server.endpoint.annotation.PayloadRoot;
import org.springframework.ws.server.endpoint.annotation.RequestPayload;
import org.springframework.ws.server.endpoint.annotation.ResponsePayload;

@Endpoint
public class WebServiceEndpoint {
	public static final String BEAN_NAME = "webServiceEndpoint";
	private Logger logger = LoggerFactory.getLogger(WebServiceEndpoint.class);
	private ApplicationContainer container;
	private Application application;
	private Class<?> headerClass;
	private RequestInterceptor requestInterceptor;
	private RequestTrace requestTrace;
	/**
	 * Local name of the XML element that marks the header; it is matched on local name only, so
	 * any namespace prefix is ignored.
	 */
	private String headerElementName;
	private boolean imageLogging = false;
	
	/**
	 * Only the first call has effect, because later calls return at the null check. Every class
	 * here is loaded through the thread's context class loader, and any failure is rethrown as
	 * IllegalStateException.
	 */
	public void setApplicationContainer(ApplicationContainer container) {
		if(this.container != null) return;
		this.container = container;
		this.imageLogging = this.container.isImageLogging();
		if(headerClass==null) {
			try {
				this.headerClass = Thread.currentThread().getContextClassLoader().loadClass(container.getRequestHeaderClassName());
				// The interceptor is optional and created only when a class name is configured;
				// the trace class is always instantiated.
				if(StringUtils.hasText(container.getRequestInterceptorClassName())) this.requestInterceptor = (RequestInterceptor)Thread.currentThread().getContextClassLoader().loadClass(container.getRequestInterceptorClassName()).newInstance();
				this.requestTrace = (RequestTrace)Thread.currentThread().getContextClassLoader().loadClass(container.getRequestTraceClassName()).newInstance();
				// For example, a class with short name "SystemHeader" gives "systemHeader", while
				// "URLHeader" stays unchanged because decapitalize leaves names whose first two
				// letters are upper case.
				headerElementName = Introspector.decapitalize(ClassUtils.getShortName(headerClass));
				XmlRootElement hElem = headerClass.getAnnotation(XmlRootElement.class);
				// "##default" is JAXB's marker for an unset name, so only an explicit
				// @XmlRootElement name overrides the derived one.
				if(hElem!=null && StringUtils.hasText(hElem.name()) && !"##default".equals(hElem.name())) headerElementName = hElem.name();
			} catch(Throwable ex) {
				logger.warn("framework instance preparation is failed.", ex);
				throw new IllegalStateException("framework instance preparation is failed.", ex);
			}
		}
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	@PayloadRoot(namespace = "http://bxm.com", localPart = "Request")
	@ResponsePayload
	public StreamSource service(@RequestPayload StreamSource source) throws Exception {
		long now = System.currentTimeMillis(); long elapsedTime;
		ResolvedRequest resolvedRequest = null; ResolvedResponse resolvedResponse = null; Object result = null;
		boolean skipResponse = false;
		ByteArrayOutputStream simageBuffer = null; byte[] sbuffer = null;
		// Created only under the same condition that later guards every use of it, so it is never
		// touched when null.
		ByteArrayOutputStream rimageBuffer =(this.imageLogging && requestTrace!=null)?new ByteArrayOutputStream(): null;
		try {
			final InputStream rawStream = source.getInputStream();
			// Only the single-byte read is overridden, so InputStream's inherited bulk reads also
			// go through it and every byte the parser consumes is copied into the image buffer.
			InputStream targetStream = (this.imageLogging && requestTrace!=null)?new InputStream() {

				@Override
				public int read() throws IOException {
					int c = rawStream.read(); if(c>=0) rimageBuffer.write(c);
					return c;
				}
			}:rawStream;
			resolvedRequest = this.resolveXmlRequest(targetStream);
			resolvedRequest.nodeName = container.getNodeName();
			resolvedRequest.containerName = container.getContainerName();
			resolvedRequest.contextName = container.getContextName();
			if(this.imageLogging && requestTrace!=null) {
				// A false result from the trace aborts the request, and the catch block below
				// turns it into an error response like any other failure.
				if(!requestTrace.traceRequestMessage(container.getDataSoruce(), resolvedRequest, rimageBuffer.toByteArray())) throw new CannotCreateImageLoggingException("Invalid request");
			}
			if(requestInterceptor!=null) requestInterceptor.preProcess(resolvedRequest);
			result = GenericServiceExecutor.execute(container, resolvedRequest);
			resolvedResponse = new ResolvedResponse(resolvedRequest.header, result, EndpointResult.RETURN_OK, resolvedRequest.messageType);
			if(requestInterceptor!=null && resolvedResponse!=null) requestInterceptor.postProcess(resolvedRequest, resolvedResponse);
		} catch(Throwable th) {
			logger.error("service for request [{}] is failed.", source, th);
			// When parsing got far enough, the caller's own header is echoed back; otherwise a
			// fresh instance of the configured header class is used, and DefaultSystemHeader is
			// the last resort.
			ContextHeader dheader = ((resolvedRequest != null) && (resolvedRequest.header != null)) ? resolvedRequest.header : null;
			try {
				if(dheader==null) {
					dheader = (ContextHeader)headerClass.newInstance();
				}
			} catch(Throwable de) {
			}
			if(dheader==null) dheader = new DefaultSystemHeader();
			// Unchecked throwables map to a platform error and checked exceptions to a service
			// error. The message type falls back to CHAR when the request was never resolved.
			if(th instanceof RuntimeException || th instanceof Error) {
				resolvedResponse = new ResolvedResponse(dheader, result, EndpointResult.RETURN_PLATFORM_ERROR, th, ((resolvedRequest!=null)?resolvedRequest.messageType:RequestTrace.MessageType.CHAR));
			} else {
				resolvedResponse = new ResolvedResponse(dheader, result, EndpointResult.RETURN_SERVICE_ERROR, th, ((resolvedRequest!=null)?resolvedRequest.messageType:RequestTrace.MessageType.CHAR));
			}
			resolvedResponse.nodeName = container.getNodeName();
			resolvedResponse.containerName = container.getContainerName();
			resolvedResponse.contextName = container.getContextName();
			// ThreadDeath is rethrown rather than answered; skipResponse stops the finally block
			// from building a response for it.
			if(th instanceof ThreadDeath) {
				skipResponse = true;
				throw (ThreadDeath)th;
			}
		} finally {
			if(!skipResponse) {
				// Elapsed time covers parsing, execution and interception, but not serialization
				// of the response.
				elapsedTime = System.currentTimeMillis() - now; resolvedResponse.elapsedTime = elapsedTime;
				simageBuffer = new ByteArrayOutputStream(); 
				try {
					resolveXmlResponse(resolvedRequest, resolvedResponse, simageBuffer);
					sbuffer = simageBuffer.toByteArray();
					// The complete response body is logged at info level, decoded as UTF-8.
					logger.info("sbuffer: [{}]", new String(sbuffer, "UTF-8"));
					if(this.imageLogging && requestTrace!=null) requestTrace.traceResponseMessage(container.getDataSoruce(), resolvedRequest, resolvedResponse, sbuffer);
				} catch(Exception e) {
					// create platform error response
					logger.error("build service response stream failed.", e);
					// If serializing the response fails, it is replaced by a platform error
					// response with a fresh header and no data. The reset drops any partial output
					// first, and an exception from this second attempt leaves the method from the
					// finally block.
					ContextHeader dheader = null;
					try {
						dheader = (ContextHeader)headerClass.newInstance();
					} catch(Throwable de) {
					}
					if(dheader==null) dheader = new DefaultSystemHeader();
					resolvedResponse = new ResolvedResponse(dheader, null, EndpointResult.RETURN_PLATFORM_ERROR, e, (resolvedRequest!=null)?resolvedRequest.messageType:RequestTrace.MessageType.CHAR);
					simageBuffer.reset();
					resolveXmlResponse(resolvedRequest, resolvedResponse, simageBuffer);
					sbuffer = simageBuffer.toByteArray();
					if(this.imageLogging && requestTrace!=null) requestTrace.traceResponseMessage(container.getDataSoruce(), resolvedRequest, resolvedResponse, sbuffer);
				}
			}
		}
		return new StreamSource(new ByteArrayInputStream(sbuffer));
	}
	

	/**
	 * A single pass reads the header and then hands the reader, positioned at the body's start
	 * element, to JAXB. headerStack moves from -1 (before the header) to 1 (inside it), 0 (just
	 * closed) and 2 (header done).
	 */
	private ResolvedRequest resolveXmlRequest(InputStream inStream)
			throws Exception {
		int headerStack = -1; String localName = "";
		IOmmObject header = null; BufferedReader inReader = null;
		XMLEventReader2 reader = null; XMLStreamWriter2 writer = null; 
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(bout));
		DefaultSystemHeader cheader = null; Service service = null; ServiceOperation operation = null; ClassLoader classLoader = null; Class<?> inputTypeClass = null; Object reqDataObj = null; ControlParameters controlParams = null;
		try {
			header = (IOmmObject)headerClass.newInstance();
			inReader = new BufferedReader(new InputStreamReader(inStream));
			reader = (XMLEventReader2)StreamXMLFactory.instance().getInputFactory().createXMLEventReader(inStream);
			writer = (XMLStreamWriter2)StreamXMLFactory.instance().getOutputFactory().createXMLStreamWriter(bwriter);
			XMLEvent event = null; int eventType = 0;
			// Stops at the end of the document or once the body has been read.
			while(reader.hasNextEvent() && !reader.peek().isEndDocument()) {
				if(headerStack!=2) {
					event = reader.nextEvent(); eventType = event.getEventType();
					switch(eventType) {
					case XMLEvent.START_ELEMENT:
						localName = event.asStartElement().getName().getLocalPart();
						if(headerStack==-1) {
							if(headerElementName.equals(localName)) {
								headerStack = 1; // enter the header
							}
						} 
						break;
					case XMLEvent.END_ELEMENT:
						localName = event.asEndElement().getName().getLocalPart();
						if(headerStack==1) {
							if(headerElementName.equals(localName)) {
								headerStack = 0; // leave the header
							}
						} 
						// Clearing the name means text that follows a closing tag, such as
						// whitespace between elements, is never stored.
						localName = null;
						break;
					case XMLEvent.CHARACTERS:
					case XMLEvent.CDATA:
						if(localName==null) break;
						String value = event.asCharacters().getData();
						if(!StringUtils.hasText(value)) break;
						// The text of every element met before the header closes is stored under
						// its local name, even outside the header. Whitespace-only text is
						// skipped.
						if(headerStack!=2) header.set(localName, value);
						break;
					}
					// State 0 turns into 2 only after the closing header tag has been consumed, so
					// the next iteration starts looking for the body.
					switch(headerStack) {
					case 0:
						headerStack = 2;
					}
					continue;
				}
				// skip everything up to the body element that follows the header
				if(!reader.peek().isStartElement()) {
					reader.nextEvent();
					continue;
				}
				// The configured header class must extend DefaultSystemHeader, or this cast throws
				// ClassCastException.
				cheader = (DefaultSystemHeader)header;
				if(!StringUtils.hasText(cheader.getGuid())) {
					cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
				}
				controlParams = container.getControlParameterIntance();
				// The transaction code alone selects the application, service and operation names,
				// and these overwrite whatever the request header carried.
				controlParams.loadControlParameters(container.getDataSoruce(), cheader.getTransactionCode(), null, null);
				cheader.setApplication(controlParams.getApplicationName());
				cheader.setService(controlParams.getServiceName());
				cheader.setOperation(controlParams.getOperationName());
				logger.debug("request header [{}]", cheader);
				service = application.lookupService(cheader.getService());
				operation = service.lookupOperation(cheader.getOperation());
				classLoader = application.getClassLoaderRef().getClassLoader();
				// The operation's input type is loaded through the application's class loader, not
				// the endpoint's own.
				inputTypeClass = classLoader.loadClass(operation.getInputTypeName());
				IBxmMarshaller marshaller = null;
				// The JAXB marshaller is created once, in fragment mode so no document declaration
				// is emitted, and cached on the application for later requests and responses.
				if((marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB))==null) {
					marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
					marshaller.setProperty("jaxb.fragment", Boolean.TRUE);
					marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
					application.setMarshaller(BxmMarshallerFactory.Marshaller.JAXB, marshaller);
					
				}
				try {
					// Unmarshalling starts at the body's start element; any failure is wrapped so
					// it reaches the caller as an invalid request.
					reqDataObj = marshaller.unmarshal(inputTypeClass, reader);
				} catch(Throwable th) {
					throw new InvalidRequestMessageException(th.getMessage(), th);
				}
				// Anything after the body element is ignored.
				break;
			}
			// Reached when the header element was missing or never closed.
			if(headerStack!=2) {
				throw new InvalidRequestMessageException("unmatched tag in requested xml stream.");
			}
			ResolvedRequest resolvedRequest = new ResolvedRequest(application, service, operation, cheader, reqDataObj, RequestTrace.MessageType.XML);
			resolvedRequest.trxCode = cheader.getTransactionCode();
			return resolvedRequest;
		} finally {
			if(writer!=null) try { writer.close(); } catch(Exception ex) {}
			if(reader!=null) try { reader.close(); } catch(Exception ex) {}
			if(inReader!=null)  try { 
				inReader.close(); 
			} catch(IOException ex) {}
		}
	}
	
	/**
	 * Writes a wrapper element named after the operation plus "Response", with the marshalled
	 * header first and the response data second. For example, operation "getAccount" gives
	 * "getAccountResponse", and a request that was never resolved gives just "Response".
	 */
	private void resolveXmlResponse(ResolvedRequest request, ResolvedResponse response, OutputStream outStream) throws Exception {
		logger.debug("response header [{}]", response.header);
		BufferedWriter bwriter =  new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
		XMLStreamWriter writer = StreamXMLFactory.instance().getOutputFactory().createXMLStreamWriter(bwriter);
		writer = new IndentingXMLStreamWriter(writer); ((IndentingXMLStreamWriter)writer).setIndent("\t");
		String localName = ((request!=null)?request.serviceOperation.getOperationName():"") + "Response";
		writer.writeStartElement(localName); writer.writeCharacters("\n\t");
		// Unlike the request path, a marshaller created here is not stored on the application.
		IBxmMarshaller marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
		if(marshaller==null) { // 해석 전에 실패한 요청: 요청 해석과 같은 JAXB 변환기
			marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
			marshaller.setProperty("jaxb.fragment", Boolean.TRUE); marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
		}
		marshaller.marshal(response.header, writer); writer.writeCharacters("\n\t");
		// Error responses built with a null result carry only the header.
		if(response.responseData!=null) marshaller.marshal(response.responseData, writer);
		writer.writeCharacters("\n"); writer.writeEndElement();
		// Flushing pushes the buffered characters into outStream, which the caller reads right
		// after this returns.
		writer.flush(); 
	}

}
