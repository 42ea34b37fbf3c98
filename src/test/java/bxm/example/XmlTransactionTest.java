/*
 * Sends XML requests wrapped in bxm-message to the .xml endpoint and checks the header, the output
 * and the image log, plus the refusal when the header element is missing. The charset test skips
 * HTTP. It resolves an EUC-KR request with DefaultXmlRequestResolver and writes the reply with
 * DefaultXmlResponseResolver in the same charset, then checks that a Korean header field survives
 * both ways.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bxm.container.ApplicationContainer;
import bxm.container.ApplicationContainerLoader;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.request.DefaultXmlRequestResolver;
import bxm.dft.request.DefaultXmlResponseResolver;
import bxm.request.EndpointResult;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * XML 거래: &lt;bxm-message&gt;&lt;header/&gt;&lt;입력/&gt;&lt;/bxm-message&gt;
 */
public class XmlTransactionTest {

	/**
	 * Wraps body in bxm-message and parses the raw reply bytes, leaving the encoding to the XML
	 * parser.
	 */
	private static Document call(String body) throws Exception {
		byte[] reply = post("/SSMP1001A00100.xml", ("<bxm-message>" + body + "</bxm-message>").getBytes("UTF-8"));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply));
	}

	private static String xpath(Document doc, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path, doc);
	}

	/**
	 * A standard request: a header with trxCd and chlType 01, then SSMP1001AIn holding the
	 * employee number.
	 */
	private static Document call(int feduEmpNo) throws Exception {
		return call("<header><trxCd>SSMP1001A00100</trxCd><chlType>01</chlType></header><SSMP1001AIn><feduEmpNo>" + feduEmpNo
				+ "</feduEmpNo></SSMP1001AIn>");
	}

	@Test
	public void transactionRepliesHeaderAndOutput() throws Exception {
		Document reply = call(1001);
		assertEquals("0", xpath(reply, "/bxm-message/header/resCd"));
		assertEquals("EMP001001", xpath(reply, "/bxm-message/SSMP1001AOut/feduEmpNm"));
		// The image log records message type code 2 for this XML request.
		assertEquals(Arrays.asList("2"), query("SELECT MSG_TYPE_CD FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?",
				xpath(reply, "/bxm-message/header/guid")));
		assertEquals("EMP001002", xpath(call(1002), "/bxm-message/SSMP1001AOut/feduEmpNm"));
	}

	@Test
	public void bodyWithoutHeaderElementIsUnmatched() throws Exception {
		// The header is sent as hdr, so the request is answered with BXME39999 and an
		// unmatched-tag detail.
		Document reply = call("<hdr><trxCd>SSMP1001A00100</trxCd></hdr>");
		assertEquals("BXME39999", xpath(reply, "/bxm-message/header/messageCode"));
		assertEquals("unmatched tag in requested xml stream.", xpath(reply, "/bxm-message/header/msgs/detailMsgs"));
		assertEquals("", xpath(reply, "/bxm-message/SSMP1001AOut"));
	}

	@Test
	public void requestAndReplyAreInTheGivenCharset() throws Exception {
		// The request bytes are EUC-KR, and the Korean screenId shows whether decoding used the
		// given charset.
		byte[] request = ("<bxm-message><header><trxCd>SSMP1001A00100</trxCd><chlType>01</chlType><screenId>화면01</screenId></header>"
				+ "<SSMP1001AIn><feduEmpNo>1001</feduEmpNo></SSMP1001AIn></bxm-message>").getBytes("EUC-KR");
		bizDay();
		ApplicationContainer container = ApplicationContainerLoader.getCurrentApplicationContainer();
		// The charset name is passed explicitly, together with the current container and a client
		// IP.
		ResolvedRequest resolved = new DefaultXmlRequestResolver().resolveXmlRequest(DefaultSystemHeader.class, new ByteArrayInputStream(request),
				"EUC-KR", container, "127.0.0.1");
		assertEquals("화면01", ((DefaultSystemHeader) resolved.header).getScreenId());

		DefaultXmlResponseResolver responseResolver = new DefaultXmlResponseResolver();
		// The header field properties come from the same container that resolved the request.
		responseResolver.setHeaderFieldProperties(container.getHeaderFieldProperties());
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// The reply carries the resolved header, no output, RETURN_OK and message type XML. It is
		// written in EUC-KR and decoded with the same charset to find screenId.
		responseResolver.resolveXmlResponse(resolved, new ResolvedResponse(resolved.header, null, EndpointResult.RETURN_OK, RequestTrace.MessageType.XML),
				reply, "EUC-KR");
		String text = new String(reply.toByteArray(), "EUC-KR");
		assertTrue(text, text.contains("<screenId>화면01</screenId>"));
	}
}
