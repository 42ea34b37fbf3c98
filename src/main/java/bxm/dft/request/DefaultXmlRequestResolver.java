/*
 * Turns an XML request stream into a ResolvedRequest in one pass over StAX events. Text inside the
 * leading header element fills a header object, and the first start element after the header
 * closes is unmarshalled as the request body. Between those two steps, the header's transaction
 * code drives the loading of control parameters. Those parameters name the application, service
 * and operation to look up and, through a channel-type interface mapping, can name the class the
 * body is read as. The control parameters, business date and transaction date are then stored in
 * the header's data container, where the response side reads the control parameters back.
 */
package bxm.dft.request;

import bxm.app.Application;
import bxm.common.util.Assert;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContainer;
import bxm.container.LApplicationContext;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultInterfaceMapping;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;
import bxm.instance.context.control.EnableDomainControlParameters;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;
import bxm.omm.root.IOmmObject;
import bxm.request.EnableDomainContextHeader;
import bxm.request.InvalidRequestMessageException;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.StreamXMLFactory;
import bxm.request.XmlRequestResolverAdapter;
import bxm.service.Service;
import bxm.service.ServiceOperation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

import javax.xml.stream.events.XMLEvent;

import org.codehaus.stax2.XMLEventReader2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultXmlRequestResolver extends XmlRequestResolverAdapter {

	private Logger logger = LoggerFactory.getLogger(DefaultXmlRequestResolver.class);

	public ResolvedRequest resolveXmlRequest(
		Class<?> headerclass,
		InputStream inStream,
		String charSet,
		ApplicationContainer container,
		String remoteAddr
		) throws Exception
	{
		// The default charset is used both to decode the input and for the byte writer built
		// below.
		Assert.notNull(headerclass, "headerClass can not be null.");
		if(!StringUtils.hasText(charSet)) {
			charSet = "UTF-8";
		}

		// Parser state: -1 until a header element is seen, 1 inside it, 0 only within the
		// iteration where it closes, and 2 from then on; only state 2 triggers body handling.
		int headerStack = -1;
		String localName = "";
		IOmmObject header = null;

		BufferedReader inReader = null;
		XMLEventReader2 reader = null;
		XMLStreamWriter2 writer = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(bout, charSet));

		DefaultSystemHeader cheader = null;
		Application application = null;
		Service service = null;
		ServiceOperation operation =null;

		ClassLoader classLoader = null;
		Class<?> inputTypeClass = null;

		Object reqDataObj = null;
		DefaultControlParametersImpl controlParams = null;

		String inputTypeName = null;

		try{
			// The header class needs a no-argument constructor, must be an IOmmObject, and is
			// later cast to DefaultSystemHeader.
			header = (IOmmObject)headerclass.newInstance();
			inReader = new BufferedReader(new InputStreamReader(inStream, charSet));
			reader = (XMLEventReader2)StreamXMLFactory.instance().getInputFactory()
					.createXMLEventReader(inReader);
			writer =(XMLStreamWriter2)StreamXMLFactory.instance().getOutputFactory()
					.createXMLStreamWriter(bwriter);

			XMLEvent event = null;
			int eventType = 0;
			String value = null;
			// Peeking rather than reading keeps the body's start element in the stream, so the
			// unmarshaller sees it whole.
			while(reader.hasNextEvent() && !reader.peek().isEndDocument()) {
				if(headerStack == 2) {
					// Whitespace and any other non-element events between the header's end and the
					// body's start are discarded.
					if(!reader.peek().isStartElement()) {
						reader.nextEvent();
						continue;
					}

					cheader = (DefaultSystemHeader)header;
					// A blank guid is replaced with a generated one, and a blank client IP with
					// the remote address.
					if(!StringUtils.hasText(cheader.getGuid())) {
						cheader.setGuid(DefaultGuidGenerator.generateInitialGuid());
					}
					if(!StringUtils.hasText(cheader.getClientIp())) {
						cheader.setClientIp(remoteAddr);
					}

					logger.debug("request header [{}]", cheader);

					// The MDC is filled before control parameters load, so every later log line,
					// including failures, carries pid, guid and trxCd.
					LogUtils.putPidAtMDC(DefaultSystemUtils.getPid());
					String guid = cheader.getGuid();
					String trxCd = cheader.getTrxCd();
					LogUtils.putGuidAtMDC(guid);
					LogUtils.putTrxCdAtMDC(trxCd);
					logger.trace("guid [{}], trxCd [{}]", guid, trxCd);

					try{
						controlParams = (DefaultControlParametersImpl)container.getControlParameterIntance();
						// Domain-scoped loading happens only when both the parameter instance and
						// the header support domains; otherwise parameters load by transaction
						// code alone.
						if(controlParams instanceof EnableDomainControlParameters && cheader instanceof EnableDomainContextHeader) {
							controlParams.loadControlParameters(container.getDataSoruce(), cheader.getDomainId(), cheader.getTransactionCode() ,null, null);
						} else {
							controlParams.loadControlParameters(container.getDataSoruce(), cheader.getTransactionCode(), null, null);
						}
						cheader.setApplication(controlParams.getApplicationName());
						cheader.setService(controlParams.getServiceName());
						cheader.setOperation(controlParams.getOperationName());

						application = container.lookupApplication(cheader.getApplication(), remoteAddr);
						service = application.lookupService(cheader.getService());
						operation = service.lookupOperation(cheader.getOperation());
					}catch(final Throwable th) {
						logger.error(th.getMessage(), th);
						throw new InvalidRequestMessageException(th.getMessage(),  cheader, th);
					}

					DefaultInterfaceMapping mapping = null;

					// A mapping for the header's channel type makes the body be read as the
					// interface input class and converted afterwards; without one, the operation's
					// own input type is used.
					mapping = InterfaceMappingUtils.getInterfaceMapping(cheader.getChlType(), controlParams.getInterfaceMappings());

					if(mapping != null){
						logger.debug("Interface mapping infomation is existed. mapping info {}", mapping);
						inputTypeName = mapping.getInputClassNm();
					}else{
						inputTypeName = operation.getInputTypeName();
					}

					logger.debug("Input Class name : {}", inputTypeName);

					// An empty type name reads no body and leaves reqDataObj null, although a body
					// start element must still be present for resolution to succeed.
					if(StringUtils.hasLength(inputTypeName)){
						inputTypeClass = application.getClassLoaderRef().getClassLoader().loadClass(inputTypeName);
					}else{
						inputTypeClass = null;
					}

					IBxmMarshaller marshaller = null;

					// The JAXB marshaller is cached on the application; the first request creates
					// it as a formatted fragment marshaller, and the response resolver uses the
					// same slot.
					if((marshaller = application.getMarshaller(BxmMarshallerFactory.Marshaller.JAXB)) == null ){
						marshaller = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.JAXB);
						marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
						marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
						application.setMarshaller(BxmMarshallerFactory.Marshaller.JAXB, marshaller);
					}

					try{
						if(inputTypeClass != null){
							reqDataObj = marshaller.unmarshal(inputTypeClass, reader);
						}else{
							reqDataObj = null;
						}

					}catch(final Throwable th) {
						throw new InvalidRequestMessageException(th.getMessage(),  cheader, th);
					}

					if(mapping != null){
						// Converts the unmarshalled interface object into the operation's own
						// input type.
						reqDataObj = InterfaceMappingUtils.mapInputObjectInterface2Service(cheader, application, operation.getInputTypeName(), (IOmmObject)reqDataObj , controlParams);
						logger.debug("request data after mapInputObjectInterface2Service() : {}" , reqDataObj);
					}
					// Leaving the loop here means anything after the body element is never read.
					break;
				}
				event = reader.nextEvent();
				eventType = event.getEventType();
				value = null;
				switch(eventType) {
				case XMLEvent.START_ELEMENT:
					// The first element named header, at any depth, moves the state from -1 to 1.
					localName = event.asStartElement().getName().getLocalPart();
					if(headerStack == -1 && "header".equals(localName)) {
						headerStack = 1;
					}
					break;
				case XMLEvent.END_ELEMENT:
					// Closing the header moves the state from 1 to 0, and clearing localName stops
					// text between a closing tag and the next opening tag from being stored.
					localName = event.asEndElement().getName().getLocalPart();
					if(headerStack == 1 && "header".equals(localName)) {
						headerStack = 0;
					}
					localName = null;
					break;
				case XMLEvent.SPACE:
				case XMLEvent.CHARACTERS:
					// Non-blank text goes to the header under the innermost open element's name;
					// for example, <header><guid>abc</guid></header> calls header.set("guid",
					// "abc").
					if(localName == null) {
						continue;
					}

					value = event.asCharacters().getData();
					if(!StringUtils.hasText(value)) {
						continue;
					}
					if(headerStack != 2) {
						header.set(localName, value);
					}
					break;
				default:
					break;
				}

				// Promoting 0 to 2 at the end of the iteration makes body handling start on the
				// next iteration.
				if(headerStack == 0 ) {
					headerStack = 2;
				}
			}
			// A stream that ends without a body element leaves cheader null even in state 2, and
			// one with no header never reaches 2; both are rejected.
			if(headerStack != 2 || cheader == null) {
				throw new InvalidRequestMessageException("unmatched tag in requested xml stream.");
			}

			if(StringUtils.hasLength(cheader.getLangCd())){
				// The language code is used as the locale's language only, with no country.
				Locale locale = new Locale(cheader.getLangCd());
				cheader.setLocale(locale);

				logger.debug("Header LangCd [{}], locale [{}]" , cheader.getLangCd() , locale);
			}

			BusinessDate bizDate = BusinessDateUtils.getCurrentBusinessDate(container.getDataSoruce(), cheader, LApplicationContext.isBatchContext());
			logger.debug("Current BXM_DATE [{}]", bizDate);

			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_BIZ_DATE, bizDate);
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_TRX_DATE, bizDate.getTrxDt());
			// The response resolver reads this entry back to decide whether the output needs
			// interface mapping.
			cheader.getDataContainer().put(CommDataContainerDefinitions.BXM_SVC_PARAM, controlParams);

			ResolvedRequest resolvedRequest = new ResolvedRequest(application, service, operation, cheader,
					reqDataObj, RequestTrace.MessageType.XML);

			resolvedRequest.trxCode = cheader.getTransactionCode();

			return resolvedRequest;
		}
		finally{
			// Streams close writer first, then event reader, then character reader; close errors
			// are swallowed so they cannot replace the method's result or exception.
			if(writer != null){
				try{
					writer.close();
				}catch(Exception ignore){

				}
			}
			if(reader != null){
				try{
					reader.close();
				}catch(Exception ignore){

				}
			}

			if(inReader != null){
				try{
					inReader.close();
				}catch(IOException ignore){

				}
			}

		}

	}

}
