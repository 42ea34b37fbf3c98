/*
 * Builds fixed-length requests from a DefaultSystemHeader marshalled by the OMM FLD marshaller, an
 * optional SSMP1001AIn body and a two-byte "ZZ" terminator, and posts them to /{trxCd}.fld. Every
 * reply must start with its own length minus 8 and end in "ZZ". Tests then read fields at fixed
 * byte offsets: transaction code, result flag, output body, error code and counted messages.
 * Further tests cover the health check, the output limit from BXM_TRX_INFO, and chunked input over
 * the size limit.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.post;
import static bxm.example.ExampleServerSupport.query;
import static bxm.example.ExampleServerSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bxm.dft.context.DefaultSystemHeader;
import bxm.example.service.SSMP1001AIn;
import bxm.omm.marshaller.IBxmMarshaller;
import bxm.omm.marshaller.factory.BxmMarshallerFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * 고정길이(FLD) 거래와 헬스체크: 헤더(178 바이트) + 본문 + "ZZ", 전문길이 = 전체 - 8.
 */
public class FldTransactionTest {

	private static final IBxmMarshaller fld = BxmMarshallerFactory.newInstance().getMarshaller(BxmMarshallerFactory.Marshaller.OMM_FLD);

	static byte[] call(String trxCd, Integer feduEmpNo) throws Exception {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setTrxCd(trxCd);
		header.set("chlType", "01");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (feduEmpNo != null) {
			SSMP1001AIn in = new SSMP1001AIn();
			in.setFeduEmpNo(feduEmpNo);
			fld.marshal(in, body, "UTF-8");
		}
		// The length field excludes its own 8 bytes. With the 178-byte header and a 10-byte body,
		// 178 - 8 + 10 + 2 = 182, the MSG_LEN the image log shows.
		header.setMsgLen(header.predictMessageLength() - 8 + body.size() + 2);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		fld.marshal(header, request, "UTF-8");
		body.writeTo(request);
		request.write("ZZ".getBytes());
		byte[] reply = post("/" + trxCd + ".fld", request.toByteArray());
		// The first 8 bytes of the reply hold its length minus 8.
		assertEquals(reply.length - 8, Integer.parseInt(text(reply, 0, 8)));
		assertEquals("ZZ", text(reply, reply.length - 2, reply.length));
		return reply;
	}

	static String text(byte[] reply, int from, int to) throws Exception {
		return new String(reply, from, to - from, "UTF-8");
	}

	@Test
	public void transactionRepliesHeaderOutputAndTerminalBytes() throws Exception {
		byte[] reply = call("SSMP1001A00100", 1001);
		// The 33-byte output is a 10-digit number, a 20-byte name padded with spaces and a 3-byte
		// dept.
		assertEquals(178 + 33 + 2, reply.length);
		// Bytes 48..62 hold the transaction code, byte 109 the result flag, and 8..48 the guid
		// used to find the image row.
		assertEquals("SSMP1001A00100", text(reply, 48, 62));
		assertEquals("0", text(reply, 109, 110));
		assertEquals("0000001001EMP001001           D01", text(reply, 178, 211));
		assertEquals(Arrays.asList("1|" + (178 + 10 + 2 - 8)), query("SELECT MSG_TYPE_CD || '|' || MSG_LEN FROM BXM_LOG_IMG_" + bizDay()
				+ " WHERE GUID = ? AND MSG_INOUT_CD = 'I'", text(reply, 8, 48)));

		assertEquals("0000001002EMP001002           D02", text(call("SSMP1001A00100", 1002), 178, 211));
	}

	@Test
	public void errorReplyCarriesCountedMessagesInTheLayout() throws Exception {
		byte[] reply = call("SSMP9999X00100", 1001);
		// Error layout: code at 167..176, message count at 176..178, a 200-byte message, another
		// count, a 200-byte detail, then "ZZ" at 580..582.
		assertEquals(178 + 200 + 2 + 200 + 2, reply.length);
		assertEquals("BXME39999", text(reply, 167, 176));
		assertEquals("01", text(reply, 176, 178));
		assertEquals("처리 중 오류가 발생했습니다.", text(reply, 178, 378).trim());
		assertEquals("01", text(reply, 378, 380));
		assertEquals("BXM_TRX_INFO Record not found. domainId [DEFAULT], trxCd [SSMP9999X00100]", text(reply, 380, 580).trim());
	}

	@Test
	public void healthCheckRepliesHeaderOnlyAndTouchesNoTable() throws Exception {
		String imageRows = query("SELECT COUNT(*) FROM BXM_LOG_IMG_" + bizDay()).get(0);
		byte[] reply = call("HEALTHCHK000", null);
		assertEquals(178 + 2, reply.length);
		// The 12-character code is padded to the 14-byte field.
		assertEquals("HEALTHCHK000  ", text(reply, 48, 62));
		assertEquals("0", text(reply, 109, 110));
		// The image-log row count is unchanged.
		assertEquals(imageRows, query("SELECT COUNT(*) FROM BXM_LOG_IMG_" + bizDay()).get(0));
	}

	@Test
	public void outputLongerThanTheTransactionMaximumIsRefused() throws Exception {
		// A second code for the same service with OUTPUT_MSG_MAX_LEN 210.
		update("MERGE INTO BXM_TRX_INFO (DOMAIN_ID, TRX_CD, BXM_APP_ID, SVC_NM, OP_NM, HDAY_TRX_USE_YN, OUTPUT_MSG_MAX_LEN)"
				+ " KEY (DOMAIN_ID, TRX_CD) VALUES ('DEFAULT', 'SSMP1001A00101', 'sample', 'SSMP1001A', 'ssmp1001a001', 'Y', '210')");
		byte[] reply = call("SSMP1001A00101", 1001);
		assertEquals("BXME34000", text(reply, 167, 176));
		// 211 is the 178-byte header plus the 33-byte output, one byte over the limit.
		assertEquals("maximum message size error! [211]/[210]", text(reply, 380, 580).trim());
	}

	@Test
	public void chunkedInputOverTheLimitIsRefusedAsADeclaredLengthIs() throws Exception {
		// 2097153 bytes is 2 MiB (2097152) plus one.
		byte[] body = new byte[2097153];
		Arrays.fill(body, (byte) '0');
		try {
			post("/SSMP1001A00100.fld", body, true);
			fail("accepted past the limit");
		} catch (IllegalStateException e) {
			// post turns the non-200 status into this exception.
			assertEquals("HTTP 500", e.getMessage());
		}
	}
}
