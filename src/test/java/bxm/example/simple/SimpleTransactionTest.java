/*
 * Exercises the sample endpoints in each message format (JSON, fixed-length, XML and serialized
 * Java objects) by calling operation ssmp1001a001 of service SSMP1001A and checking the reply.
 * Most tests then take the uuid from the reply and use imageRow to fetch the request image row
 * logged under it, so that uuid links the exchange to its database row. Refusal tests send
 * incomplete or malformed messages and read the error detail from the reply header. The charset
 * test skips the endpoint and drives the XML request and response resolvers directly against the
 * current application container.
 */
package bxm.example.simple;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.postObjects;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bxm.container.ApplicationContainer;
import bxm.container.ApplicationContainerLoader;
import bxm.dft.context.SimpleSystemHeader;
import bxm.dft.request.SimpleXmlRequestResolver;
import bxm.dft.request.SimpleXmlResponseResolver;
import bxm.example.service.SSMP1001AIn;
import bxm.example.service.SSMP1001AOut;
import bxm.request.EndpointResult;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.Arrays;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 간이(Simple*) 구성: 헤더의 애플리케이션/서비스/오퍼레이션 이름으로 찾은 서비스를 전문 유형별로 실행하고
 * SimpleRequestTrace 가 이미지 로그를 남긴다. (이 패키지의 테스트는 bxm-simple-instance.properties 로 띄운 서버를 쓴다.)
 */
public class SimpleTransactionTest {

	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Header fragment that names the application, service and operation, with no leading or
	 * trailing comma; callers splice it inside "header":{...} and add the comma themselves when a
	 * uuid comes first.
	 */
	private static final String NAMES = "\"application\":\"sample\",\"service\":\"SSMP1001A\",\"operation\":\"ssmp1001a001\"";

	private static JsonNode json(String body) throws Exception {
		// Bodies are sent as UTF-8 and the reply is parsed as a JSON tree, so a reply that is not
		// JSON fails here instead of in an assertion.
		return mapper.readTree(post("/sample.json", body.getBytes("UTF-8")));
	}

	/** 이 거래추적ID 로 남은 요청 이미지 로그: 전문유형|애플리케이션|서비스|오퍼레이션|입력 클래스 */
	private static String imageRow(String uuid) throws Exception {
		// Joins five columns with '|' in SQL and reads only the input-direction row of the
		// business day's log table; get(0) fails the test if no such row was logged for the uuid.
		return query("SELECT MSG_TYPE_CD || '|' || BXM_APP_ID || '|' || SVC_NM || '|' || OP_NM || '|' || OMM_FQN FROM BXM_LOG_IMG_" + bizDay()
				+ " WHERE GUID = ? AND MSG_INOUT_CD = 'I'", uuid).get(0);
	}

	@Test
	public void jsonRepliesHeaderWithUuidAndOutput() throws Exception {
		// No uuid is sent, so the one checked below must be generated by the server: 32 lowercase
		// hex characters.
		JsonNode reply = json("{\"header\":{" + NAMES + "},\"SSMP1001AIn\":{\"feduEmpNo\":1001}}");
		String uuid = reply.get("header").get("uuid").asText();
		assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
		assertEquals("ssmp1001a001", reply.get("header").get("operation").asText());
		assertEquals("EMP001001", reply.get("SSMP1001AOut").get("feduEmpNm").asText());
		// The type code is 5 for JSON, against 1, 2 and 3 for the fixed-length, XML and
		// serialized-object tests below.
		assertEquals("5|sample|SSMP1001A|ssmp1001a001|" + SSMP1001AIn.class.getName(), imageRow(uuid));

		// A uuid supplied by the caller is echoed back unchanged; deptCd follows "D" plus
		// feduEmpNo % 100 in two digits, so 1002 gives D02.
		reply = json("{\"header\":{\"uuid\":\"JSONUUID0001\"," + NAMES + "},\"SSMP1001AIn\":{\"feduEmpNo\":1002}}");
		assertEquals("JSONUUID0001", reply.get("header").get("uuid").asText());
		assertEquals("D02", reply.get("SSMP1001AOut").get("deptCd").asText());
	}

	@Test
	public void jsonWithoutDataObjectNotAnObjectOrBadHeaderIsRefused() throws Exception {
		// The header is present but the SSMP1001AIn object is missing, so no output object is
		// produced.
		JsonNode reply = json("{\"header\":{" + NAMES + "}}");
		assertEquals("invalid request message. insufficient header or request data",
				reply.get("header").get("msgs").get(0).get("detailMsgs").get(0).asText());
		assertFalse(reply.has("SSMP1001AOut"));

		// A top-level array is refused before any header field is read.
		reply = json("[{\"header\":{" + NAMES + "}}]");
		assertEquals("invalid request message. not started startobject", reply.get("header").get("msgs").get(0).get("detailMsgs").get(0).asText());

		// A uuid given as an object fails when the header is bound, and Jackson's type-mismatch
		// text is passed through as the detail message.
		reply = json("{\"header\":{\"uuid\":{\"id\":1}," + NAMES + "},\"SSMP1001AIn\":{\"feduEmpNo\":1001}}");
		assertTrue(reply.get("header").get("msgs").get(0).get("detailMsgs").get(0).asText().startsWith("Cannot deserialize value of type `java.lang.String`"));
		assertFalse(reply.has("SSMP1001AOut"));
	}

	@Test
	public void fldRepliesSimpleHeaderAndOutput() throws Exception {
		for (int feduEmpNo : new int[] { 1003, 1004 }) {
			// Layout: a 40-character uuid field left blank, three left-justified 20-character name
			// fields, then a 10-digit zero-padded number; 1003 ends in "0000001003", for 110
			// characters in all.
			String request = String.format("%-40s%-20s%-20s%-20s%010d", "", "sample", "SSMP1001A", "ssmp1001a001", feduEmpNo);
			String reply = new String(post("/sample.fld", request.getBytes("UTF-8")), "UTF-8");
			// The reply keeps the 100-character header and appends 33 characters of output.
			assertEquals(100 + 33, reply.length());
			assertEquals(request.substring(40, 100), reply.substring(40, 100));
			// The output is the 10-digit number, "EMP" and 6 digits, 11 spaces, then "D" and two
			// digits: 10 + 9 + 11 + 3 = 33, so 1003 gives "0000001003EMP001003" followed by the
			// spaces and "D03".
			assertEquals(String.format("%010dEMP%06d           D%02d", feduEmpNo, feduEmpNo, feduEmpNo % 100), reply.substring(100));
			// The server writes its generated uuid into the first 40 characters, padded, so trim
			// removes the padding.
			String uuid = reply.substring(0, 40).trim();
			assertEquals("1|sample|SSMP1001A|ssmp1001a001|" + SSMP1001AIn.class.getName(), imageRow(uuid));
			// Without a direction filter, this expects exactly one row under the uuid, with UTF-8
			// recorded as its encoding.
			assertEquals(Arrays.asList("UTF-8"), query("SELECT MSG_ENCODING_CD FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?", uuid));
		}
	}

	@Test
	public void xmlRepliesHeaderElementsAndOutput() throws Exception {
		for (int feduEmpNo : new int[] { 1005, 1006 }) {
			String request = "<serviceMessage><header><application>sample</application><service>SSMP1001A</service>"
					+ "<operation>ssmp1001a001</operation></header><SSMP1001AIn><feduEmpNo>" + feduEmpNo + "</feduEmpNo></SSMP1001AIn></serviceMessage>";
			String reply = new String(post("/sample.xml", request.getBytes("UTF-8")), "UTF-8");
			assertTrue(reply, reply.contains("<operation>ssmp1001a001</operation>"));
			// "EMP00" plus the number matches the 6-digit form only for the 4-digit numbers used
			// here.
			assertTrue(reply, reply.contains("<feduEmpNm>EMP00" + feduEmpNo + "</feduEmpNm>"));
			// (?s) lets .* run across line breaks; if no <uuid> element is present, the whole
			// reply is left as is and imageRow then finds no row.
			String uuid = reply.replaceAll("(?s).*<uuid>(.*)</uuid>.*", "$1");
			assertEquals("2|sample|SSMP1001A|ssmp1001a001|" + SSMP1001AIn.class.getName(), imageRow(uuid));
		}
	}

	@Test
	public void serializedObjectsReplyHeaderAndOutput() throws Exception {
		for (int feduEmpNo : new int[] { 1007, 1008 }) {
			SimpleSystemHeader header = new SimpleSystemHeader();
			header.setApplication("sample");
			header.setService("SSMP1001A");
			header.setOperation("ssmp1001a001");
			SSMP1001AIn in = new SSMP1001AIn();
			in.setFeduEmpNo(feduEmpNo);
			ObjectInputStream reply = postObjects("/sample.obj", header, in);
			// The reply stream holds the header first and then the output object, so the two reads
			// must stay in this order.
			String uuid = ((SimpleSystemHeader) reply.readObject()).getUuid();
			assertEquals(feduEmpNo, ((SSMP1001AOut) reply.readObject()).getFeduEmpNo());
			assertEquals("3|sample|SSMP1001A|ssmp1001a001|" + SSMP1001AIn.class.getName(), imageRow(uuid));
		}
	}

	@Test
	public void xmlWithoutDataElementIsRefused() throws Exception {
		String reply = new String(post("/sample.xml", ("<serviceMessage><header><application>sample</application><service>SSMP1001A</service>"
				+ "<operation>ssmp1001a001</operation></header></serviceMessage>").getBytes("UTF-8")), "UTF-8");
		assertFalse(reply, reply.contains("SSMP1001AOut"));
		String uuid = reply.replaceAll("(?s).*<uuid>(.*)</uuid>.*", "$1");
		// A refused request still logs an input image row, with Na in each of the four name and
		// class columns.
		assertEquals("2|Na|Na|Na|Na", imageRow(uuid));
	}

	@Test
	public void xmlRequestAndReplyAreInTheGivenCharset() throws Exception {
		// The uuid holds Korean text and the bytes are EUC-KR, so reading them with any other
		// charset would corrupt it.
		byte[] request = ("<serviceMessage><header><uuid>요청0001</uuid><application>sample</application><service>SSMP1001A</service>"
				+ "<operation>ssmp1001a001</operation></header><SSMP1001AIn><feduEmpNo>1001</feduEmpNo></SSMP1001AIn></serviceMessage>").getBytes("EUC-KR");
		// The value returned by bizDay() is unused; only the call itself is kept ahead of the
		// container lookup.
		bizDay();
		ApplicationContainer container = ApplicationContainerLoader.getCurrentApplicationContainer();
		ResolvedRequest resolved = new SimpleXmlRequestResolver().resolveXmlRequest(SimpleSystemHeader.class, new ByteArrayInputStream(request),
				"EUC-KR", container, "127.0.0.1");
		assertEquals("요청0001", resolved.header.getUuid());

		SimpleXmlResponseResolver responseResolver = new SimpleXmlResponseResolver();
		// The request resolver gets the container directly, but the response resolver receives the
		// container's header field properties before it resolves.
		responseResolver.setHeaderFieldProperties(container.getHeaderFieldProperties());
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// The output is null and the result is RETURN_OK, so only the header is written back; the
		// test checks that the uuid survives EUC-KR encoding.
		responseResolver.resolveXmlResponse(resolved, new ResolvedResponse(resolved.header, null, EndpointResult.RETURN_OK, RequestTrace.MessageType.XML),
				reply, "EUC-KR");
		String text = new String(reply.toByteArray(), "EUC-KR");
		assertTrue(text, text.contains("<uuid>요청0001</uuid>"));
	}

	@Test
	public void serializedInputOfAClassOutsideTheMessagesIsRefused() throws Exception {
		SimpleSystemHeader header = new SimpleSystemHeader();
		header.setApplication("sample");
		header.setService("SSMP1001A");
		header.setOperation("ssmp1001a001");
		// A java.io.File is sent where the input object belongs; the reply holds only a header
		// with exactly one detail message naming the class.
		SimpleSystemHeader reply = (SimpleSystemHeader) postObjects("/sample.obj", header, new File("SSMP1001AIn")).readObject();
		assertEquals(Arrays.asList("java.io.File; not a request message class"), reply.getDetailMessages());
	}
}
