/*
 * Sends SSMP1005A00100 requests that convert an employee message between a delimiter-separated
 * form and a fixed-length form. It checks both directions and the error raised when no message is
 * given. call embeds the given JSON as SSMP1005AIn.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 직원 전문 변환(SSMP1005A00100): 구분자 전문과 고정길이 전문을 오간다.
 */
public class OmmStringTest {

	private static final ObjectMapper mapper = new ObjectMapper();

	static JsonNode call(String input) throws Exception {
		String body = "{\"header\":{\"trxCd\":\"SSMP1005A00100\",\"chlType\":\"01\"},\"SSMP1005AIn\":" + input + "}";
		return mapper.readTree(post("/SSMP1005A00100.json", body.getBytes("UTF-8")));
	}

	@Test
	public void delimitedAndFixedLengthMessagesRoundTrip() throws Exception {
		JsonNode out = call("{\"delimiter\":\",\",\"delimitedMsg\":\"1001,EMP001001,D01\"}").get("SSMP1005AOut");
		assertEquals("EMP001001", out.get("feduEmpNm").asText());
		// In the fixed form the employee number is zero-padded to 10 digits and the name is
		// space-padded to 20 characters before the department code, 33 characters in all.
		assertEquals("0000001001EMP001001           D01", out.get("fixedMsg").asText());
		// Sending the fixed message back with the same delimiter restores the original delimited
		// text.
		out = call("{\"delimiter\":\",\",\"fixedMsg\":\"" + out.get("fixedMsg").asText() + "\"}").get("SSMP1005AOut");
		assertEquals("1001,EMP001001,D01", out.get("delimitedMsg").asText());

		// With no delimiter given, the delimited output uses |.
		assertEquals("1002|EMP001002|D02", call("{\"fixedMsg\":\"0000001002EMP001002           D02\"}").get("SSMP1005AOut").get("delimitedMsg").asText());
	}

	@Test
	public void nullMessageIsAnUnmarshalError() throws Exception {
		// Neither delimitedMsg nor fixedMsg is set, so conversion fails with BXME30000 and a
		// detail starting with Unmarshal Error.
		JsonNode header = call("{\"delimiter\":\"|\"}").get("header");
		assertEquals("BXME30000", header.get("messageCode").asText());
		assertTrue(header.get("msgs").get(0).get("detailMsgs").get(0).asText().startsWith("Unmarshal Error!! - ["));
	}
}
