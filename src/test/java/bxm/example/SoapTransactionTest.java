package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.send;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * SOAP 거래 (/ws/*, WebServiceEndpoint): 본문 {http://bxm.com}Request 에 header 와 입력
 */
public class SoapTransactionTest {

	/**
	 * Replies for the registered transaction, successful or refused, are read under
	 * ssmp1001a001Response. The unknown-transaction test uses //Response instead.
	 */
	private static final String REPLY = "//ssmp1001a001Response/";

	private static Document call(String header, int feduEmpNo) throws Exception {
		return call("SSMP1001A00100", header, feduEmpNo);
	}

	/**
	 * header is raw XML placed after trxCd, so an empty string sends a header without chlType.
	 */
	private static Document call(String trxCd, String header, int feduEmpNo) throws Exception {
		String reply = send("/ws/", "text/xml; charset=utf-8", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<b:Request xmlns:b=\"http://bxm.com\"><header><trxCd>" + trxCd + "</trxCd>" + header + "</header>"
				+ "<SSMP1001AIn><feduEmpNo>" + feduEmpNo + "</feduEmpNo></SSMP1001AIn></b:Request></s:Body></s:Envelope>");
		// The first three characters are the status code, and substring(4) skips them plus one
		// separator character before the body.
		assertEquals("200", reply.substring(0, 3));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply.substring(4).getBytes("UTF-8")));
	}

	private static String xpath(Document doc, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(REPLY + path, doc);
	}

	@Test
	public void transactionRepliesHeaderAndOutput() throws Exception {
		Document reply = call("<chlType>01</chlType>", 1001);
		assertEquals("EMP001001", xpath(reply, "SSMP1001AOut/feduEmpNm"));
		// A successful reply carries an empty messageCode.
		assertEquals("", xpath(reply, "header/messageCode"));
		String guid = xpath(reply, "header/guid");
		assertEquals(40, guid.length());
		// The image log holds a single row for this guid, marked as inbound.
		assertEquals(Arrays.asList("I"), query("SELECT MSG_INOUT_CD FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?", guid));
		assertEquals("D02", xpath(call("<chlType>01</chlType>", 2002), "SSMP1001AOut/deptCd"));
	}

	@Test
	public void headerWithoutChannelIsRefusedInTheReply() throws Exception {
		Document reply = call("", 1001);
		assertEquals("BXME39999", xpath(reply, "header/messageCode"));
		assertEquals("Channel type [null] is space or null", xpath(reply, "header/msgs/detailMsgs"));
		// A refused reply has no SSMP1001AOut element, so the XPath yields an empty string.
		assertEquals("", xpath(reply, "SSMP1001AOut"));
	}

	@Test
	public void unknownTransactionIsRefusedInAHeaderOnlyReply() throws Exception {
		Document reply = call("SSMP9999X00100", "<chlType>01</chlType>", 1001);
		// An unregistered code gets BXME31000, and its header sits directly under a Response
		// element, so these paths do not use the REPLY prefix.
		assertEquals("BXME31000", XPathFactory.newInstance().newXPath().evaluate("//Response/header/messageCode", reply));
		assertEquals("", XPathFactory.newInstance().newXPath().evaluate("//Response/SSMP1001AOut", reply));
	}
}
