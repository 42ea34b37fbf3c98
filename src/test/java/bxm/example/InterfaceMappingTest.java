/*
 * Posts JSON requests for SSMP1001A00100 on several channel types and checks which output element
 * comes back. Channels 02 and 03 have interface mappings, so they answer with SSMP1001AInfOut and
 * no SSMP1001AOut. Channel 04 answers with the plain service output. call builds each request from
 * a channel type, an input element name and raw input JSON, and sends it through
 * ExampleServerSupport.post.
 */
package bxm.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 채널별 인터페이스 매핑 (BXM_INF_MAPPING, 예제 행): SSMP1001A00100 의 채널 02 는 필드 이름별 복사, 03 은 매퍼 클래스.
 */
public class InterfaceMappingTest {

	/**
	 * The caller chooses the input element name, so the same helper can send either SSMP1001AInfIn
	 * or SSMP1001AIn. in is spliced in without escaping and must already be valid JSON.
	 */
	private static JsonNode call(String chlType, String inName, String in) throws Exception {
		String body = "{\"header\":{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"" + chlType + "\"},\"" + inName + "\":" + in + "}";
		return new ObjectMapper().readTree(ExampleServerSupport.post("/SSMP1001A00100.json", body.getBytes("UTF-8")));
	}

	@Test
	public void mappedChannelsGetTheInterfaceOutputOthersTheServiceOutput() throws Exception {
		JsonNode reply = call("02", "SSMP1001AInfIn", "{\"feduEmpNo\":1001,\"chlRefNo\":\"R1\"}");
		assertNull(reply.get("SSMP1001AOut"));
		// When channel 02 copies fields by name, empDesc stays null.
		assertEquals("{\"feduEmpNo\":1001,\"feduEmpNm\":\"EMP001001\",\"empDesc\":null}", reply.get("SSMP1001AInfOut").toString());

		reply = call("03", "SSMP1001AInfIn", "{\"feduEmpNo\":1002,\"chlRefNo\":\"R1\"}");
		// Channel 03's mapper class fills empDesc, here with EMP001002 D02.
		assertEquals("{\"feduEmpNo\":1002,\"feduEmpNm\":\"EMP001002\",\"empDesc\":\"EMP001002 D02\"}", reply.get("SSMP1001AInfOut").toString());

		reply = call("04", "SSMP1001AIn", "{\"feduEmpNo\":1003}");
		assertNull(reply.get("SSMP1001AInfOut"));
		assertEquals("{\"feduEmpNo\":1003,\"feduEmpNm\":\"EMP001003\",\"deptCd\":\"D03\"}", reply.get("SSMP1001AOut").toString());

		// 매핑이 없는 채널에 인터페이스 입력을 보내면 서비스 입력으로 읽지 못한다
		JsonNode header = call("01", "SSMP1001AInfIn", "{\"feduEmpNo\":1001,\"chlRefNo\":\"R1\"}").get("header");
		// The refusal comes back as an error header with message code BXME39999.
		assertEquals("BXME39999", header.get("messageCode").asText());
	}
}
