package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.FldTransactionTest.call;
import static bxm.example.FldTransactionTest.text;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * 연동거래 제어: BXM_TRX_INFO.LINK_CTRL_FQN 의 bxm.dft.link 예제 클래스로 FLD 요청을 실행한다.
 */
public class LinkControlTest {

	@Test
	public void sampleControlClassesShapeTheFldTransaction() throws Exception {
		// SampleLinkCheckClass: preHandle 이 직원번호를 1001 로 바꾼다.
		assertEquals("0000001001EMP001001           D01", text(call("SSMP1001A00200", 2345), 178, 211));

		// SampleLinkControlClass: SSMP1001A00100 을 요청 거래의 연계 호출로 실행한다.
		byte[] reply = call("SSMP1001A00300", 2345);
		// The original number 2345 reaches the linked transaction unchanged.
		assertEquals("0000002345EMP002345           D45", text(reply, 178, 211));
		// Both rows share one guid: LINK_SEQ 0 is the requested transaction and 1 the linked call.
		assertEquals(Arrays.asList("0|SSMP1001A00300", "1|SSMP1001A00100"), query("SELECT LINK_SEQ || '|' || TRX_CD FROM BXM_LOG_TRX_"
				+ bizDay() + " WHERE GUID = ? ORDER BY LINK_SEQ", text(reply, 8, 48)));

		// SampleLinkOutputCheckClass: postLink 가 null 이므로 서비스의 출력 그대로다.
		assertEquals("0000002345EMP002345           D45", text(call("SSMP1001A00400", 2345), 178, 211));
	}
}
