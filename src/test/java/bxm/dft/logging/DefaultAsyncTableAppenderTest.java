/*
 * Tests how DefaultAsyncTableAppender buffers log events. Events with no current trace context are
 * dropped, and events inside one are kept with a cloned MDC context. Messages longer than 8196
 * characters are cut and a notice is added. The anonymous subclass overrides close so that only
 * the in-memory buffer is inspected, and @After resets the trace context, the MDC key and the
 * buffer.
 */
package bxm.dft.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bxm.common.ContextTrace;
import bxm.common.log4j.ClonedContext;
import bxm.container.ServiceTraceContextImpl;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

/**
 * 상세 로그 appender: 서비스 안의 로그만 받고, 긴 메시지는 잘라 낸다.
 */
public class DefaultAsyncTableAppenderTest {

	/** 버퍼만 본다: 닫을 때(가비지 수집 때) DB 로 보내지 않는다 */
	private final DefaultAsyncTableAppender appender = new DefaultAsyncTableAppender() {
		@Override
		public void close() {
			// Only marks the appender closed, so the buffered events are never written out.
			closed = true;
		}
	};

	private LoggingEvent event(String message) {
		Logger logger = Logger.getLogger(DefaultAsyncTableAppenderTest.class);
		return new LoggingEvent(Logger.class.getName(), logger, Level.INFO, message, null);
	}

	@After
	public void clear() {
		ContextTrace.setCurrentContext(null);
		MDC.remove("bxm");
		appender.buffer.clear();
	}

	@Test
	public void longMessageIsTruncatedAndLinesOutsideServiceAreDropped() {
		// A buffer size of 10 is well above the two events kept in this test.
		appender.setBufferSize(10);
		appender.append(event("outside"));
		// With no current trace context, the event is not buffered.
		assertEquals(0, appender.buffer.size());

		ContextTrace.setCurrentContext(new ServiceTraceContextImpl("G0001", "node1", "SSMP1001A", "DEV", null));
		StringBuilder longText = new StringBuilder();
		// Builds 8200 digits, which is 4 over the 8196 limit.
		for (int i = 0; i < 8200; i++) {
			longText.append(i % 10);
		}
		appender.append(event(longText.toString()));
		appender.append(event(longText.substring(0, 8196)));
		assertEquals(2, appender.buffer.size());
		String truncated = (String) appender.buffer.get(0).getMessage();
		// The first 8196 characters are kept and the notice is appended. A message of exactly 8196
		// characters is left whole.
		assertEquals(longText.substring(0, 8196) + " ...[Log text is too large. limit [8196]. remain log text is ommited.]", truncated);
		assertEquals(longText.substring(0, 8196), appender.buffer.get(1).getMessage());
		// The MDC "bxm" value is a ClonedContext carrying the GUID of the trace context that was
		// current at append time.
		assertEquals("G0001", ((ClonedContext) appender.buffer.get(0).getMDC("bxm")).getGUID());
		assertTrue(appender.buffer.get(0).getLocationInformation() != null);
	}
}
