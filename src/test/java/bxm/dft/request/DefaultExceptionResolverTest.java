/*
 * Tests how DefaultExceptionResolver turns a thrown exception into the message code and messages
 * of a DefaultSystemHeader. A DefaultRuntimeException keeps its own code with formatted basic and
 * detail text. An exception wrapping an SQLException maps to BXME30012, and any other exception
 * maps to BXME39999 with its message as the detail. A header that already holds twelve messages
 * still gets the error code and text in its first message.
 */
package bxm.dft.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultSystemHeader;
import bxm.instance.message.SimpleMessage;

import java.sql.SQLException;
import java.util.Locale;

import org.junit.Test;

public class DefaultExceptionResolverTest {

	private static DefaultSystemHeader resolve(DefaultSystemHeader header, Throwable th) {
		// The resolver writes into the given header, so the helper returns that header for the
		// assertions.
		new DefaultExceptionResolver().resolveExceptionMessages(header, th);
		return header;
	}

	@Test
	public void mapsExceptionsToMessageCodes() {
		// The first argument array fills the placeholder of the basic message, and the second
		// fills the three detail placeholders.
		DefaultSystemHeader header = resolve(new DefaultSystemHeader(),
				new DefaultRuntimeException("BXME40122", new Object[] { "T1" }, new Object[] { "T1", true, false }));
		assertEquals("BXME40122", header.getMessageCode());
		assertEquals("거래 [T1]는 휴일에 거래할 수 없습니다.", header.getMsgs().get(0).getBasicMsg());
		assertEquals("거래코드 [T1], 휴일 [true], 휴일거래사용 [false]", header.getMsgs().get(0).getDetailMsgs().get(0));
		assertTrue(header.isErrorMessageProcessed());

		// The SQLException, with SQL state 23000 and vendor code 1, is found as the cause, and its
		// message becomes the detail.
		header = resolve(new DefaultSystemHeader(), new RuntimeException(new SQLException("unique violated", "23000", 1)));
		assertEquals("BXME30012", header.getMessageCode());
		assertEquals("unique violated", header.getMsgs().get(0).getDetailMsgs().get(0));

		header = resolve(new DefaultSystemHeader(), new Exception("boom"));
		assertEquals("BXME39999", header.getMessageCode());
		assertEquals("boom", header.getMsgs().get(0).getDetailMsgs().get(0));
	}

	@Test
	public void fullHeaderTakesCodeAndTextInItsFirstMessage() {
		DefaultSystemHeader header = new DefaultSystemHeader();
		for (int i = 0; i < 12; i++) {
			header.addMessage(new SimpleMessage("BXME00001", Locale.KOREAN, "info " + i, ""));
		}
		resolve(header, new DefaultRuntimeException("BXME31000", "no row"));
		// The count stays 12 because the error replaces the first message instead of being added
		// after the others.
		assertEquals(12, header.getMsgCnt());
		assertEquals("BXME31000", header.getMessageCode());
		assertEquals("거래 정보(BXM_TRX_INFO)가 등록되어 있지 않습니다.", header.getMsgs().get(0).getBasicMsg());
		assertEquals("no row", header.getMsgs().get(0).getDetailMsgs().get(0));
	}
}
