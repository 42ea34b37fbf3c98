/*
 * Sends Java-serialized requests to the .obj endpoint: a DefaultSystemHeader followed by an
 * SSMP1001AIn. The reply stream is read in the same order, header first and output second. Other
 * tests check that an input of a non-message class is refused, and run
 * DefaultSerializedRequestResolver directly to check that the header's langCd becomes the resolved
 * locale.
 */
package bxm.example;

import static bxm.example.ExampleServerSupport.bizDay;
import static bxm.example.ExampleServerSupport.postObjects;
import static bxm.example.ExampleServerSupport.query;
import static org.junit.Assert.assertEquals;

import bxm.container.ApplicationContainerLoader;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.request.DefaultSerializedRequestResolver;
import bxm.example.service.SSMP1001AIn;
import bxm.example.service.SSMP1001AOut;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * 직렬화 객체 거래: 헤더 객체 다음에 입력 객체, 응답도 헤더와 출력 객체.
 */
public class SerializedTransactionTest {

	/**
	 * The reply comes back as an ObjectInputStream, so callers must read the header object before
	 * the output object.
	 */
	private static ObjectInputStream call(int feduEmpNo) throws Exception {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setTrxCd("SSMP1001A00100");
		header.set("chlType", "01");
		SSMP1001AIn in = new SSMP1001AIn();
		in.setFeduEmpNo(feduEmpNo);
		return postObjects("/SSMP1001A00100.obj", header, in);
	}

	@Test
	public void transactionRepliesHeaderAndOutputObjects() throws Exception {
		ObjectInputStream reply = call(1001);
		DefaultSystemHeader header = (DefaultSystemHeader) reply.readObject();
		assertEquals("0", header.getResCd());
		assertEquals("EMP001001", ((SSMP1001AOut) reply.readObject()).getFeduEmpNm());
		// The image log records message type code 3 for this serialized request.
		assertEquals(Arrays.asList("3"), query("SELECT MSG_TYPE_CD FROM BXM_LOG_IMG_" + bizDay() + " WHERE GUID = ?", header.getGuid()));

		reply = call(1002);
		// The header is read and discarded only to reach the output object behind it.
		reply.readObject();
		assertEquals("D02", ((SSMP1001AOut) reply.readObject()).getDeptCd());
	}

	@Test
	public void inputOfAClassOutsideTheMessagesIsRefused() throws Exception {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setTrxCd("SSMP1001A00100");
		header.set("chlType", "01");
		// A java.io.File sent in place of the input is refused by its class. The first object in
		// the reply is the error header with the class name in its detail.
		DefaultSystemHeader reply = (DefaultSystemHeader) postObjects("/SSMP1001A00100.obj", header, new File("SSMP1001AIn")).readObject();
		assertEquals("BXME39999", reply.getMessageCode());
		assertEquals("java.io.File; not a request message class", reply.getDetailMessages().get(0));
	}

	@Test
	public void headerLangCdSetsTheLocale() throws Exception {
		DefaultSystemHeader header = new DefaultSystemHeader();
		header.setTrxCd("SSMP1001A00100");
		header.set("chlType", "01");
		header.set("langCd", "ko");
		SSMP1001AIn in = new SSMP1001AIn();
		in.setFeduEmpNo(1001);
		// The stream is built by hand in the same header-then-input order that postObjects sends,
		// so the resolver can be called without HTTP. A langCd of ko must yield Locale ko.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(header);
		out.writeObject(in);
		out.close();
		bizDay();
		assertEquals(new Locale("ko"), new DefaultSerializedRequestResolver().resolveSerializedObjectRequest(DefaultSystemHeader.class,
				new ByteArrayInputStream(bout.toByteArray()), ApplicationContainerLoader.getCurrentApplicationContainer(), "127.0.0.1").header.getLocale());
	}
}
