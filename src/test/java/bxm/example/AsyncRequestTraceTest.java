/*
 * Starts the example server in a separate JVM with DefaultAsyncRequestTrace and a file H2 database
 * that this JVM reads as well. It posts two JSON requests and looks up the image-log rows for the
 * guid each reply carries. The rows may appear only after the reply, so the lookup polls. Each
 * request must leave exactly one input row with no domain id and the raw request body.
 */
package bxm.example;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 비동기 이미지 로그: README 처럼 -Drequest-trace-classname=bxm.dft.request.DefaultAsyncRequestTrace 로 띄운
 * 예제 서버(별도 프로세스, 파일 DB)에서 요청마다 BXM_LOG_IMG_dd 행이 (DOMAIN_ID 없이) 쌓인다.
 */
public class AsyncRequestTraceTest {

	/**
	 * AUTO_SERVER=TRUE lets the server process and this test open the same database file at once.
	 */
	private static final String DB_URL = "jdbc:h2:./target/async-trace/bxmdb;AUTO_SERVER=TRUE";

	private static Process server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 yields a free port number; the socket is closed so the child process can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// The child reuses this JVM's java binary and class path; system properties set the trace
		// class, port and database URL.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Drequest-trace-classname=bxm.dft.request.DefaultAsyncRequestTrace", "-Dhttp.port=" + port, "-Ddb.url=" + DB_URL,
				ExampleServer.class.getName());
		// The child's combined output goes to the log file named in the startup failure message.
		builder.redirectErrorStream(true).redirectOutput(new File("target/async-trace.log"));
		server = builder.start();
		// Up to 300 connection attempts 100 ms apart, about 30 seconds, before giving up.
		for (int i = 0; i < 300; i++) {
			try {
				new java.net.Socket("localhost", port).close();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("example server is not started. see target/async-trace.log");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static String call(int feduEmpNo) throws Exception {
		// setDoOutput makes this a POST; the reply header's guid identifies the logged rows.
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/SSMP1001A00100.json").openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(("{\"header\":{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\"},\"SSMP1001AIn\":{\"feduEmpNo\":" + feduEmpNo + "}}").getBytes("UTF-8"));
		out.close();
		return new ObjectMapper().readTree(con.getInputStream()).get("header").get("guid").asText();
	}

	private static List<String> imageRows(String guid) throws Exception {
		Connection con = DriverManager.getConnection(DB_URL, "sa", "");
		try {
			// SUBSTRING is 1-based, so 7,2 of a yyyyMMdd date is dd, the suffix of that day's log
			// table.
			ResultSet bizDt = con.createStatement().executeQuery("SELECT SUBSTRING(BIZ_DT, 7, 2) FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'");
			bizDt.next();
			PreparedStatement pstmt = con.prepareStatement("SELECT MSG_INOUT_CD || '|' || TRX_CD || '|' || OMM_FQN || '|' || MSG_TYPE_CD || '|'"
					+ " || CASE WHEN DOMAIN_ID IS NULL THEN 'no domain' ELSE DOMAIN_ID END || '|'"
					+ " || UTF8TOSTRING(MSG_DATA) FROM BXM_LOG_IMG_" + bizDt.getString(1) + " WHERE GUID = ?");
			pstmt.setString(1, guid);
			List<String> rows = new ArrayList<String>();
			// Up to 50 polls 100 ms apart, stopping as soon as any row is found.
			for (int i = 0; i < 50 && rows.isEmpty(); i++) {
				Thread.sleep(100);
				ResultSet rset = pstmt.executeQuery();
				while (rset.next()) {
					rows.add(rset.getString(1));
				}
			}
			return rows;
		} finally {
			con.close();
		}
	}

	@Test
	public void eachRequestIsImageLoggedAsynchronously() throws Exception {
		for (int feduEmpNo : new int[] { 2001, 2002 }) {
			String guid = call(feduEmpNo);
			List<String> rows = imageRows(guid);
			assertEquals(1, rows.size());
			// Input direction I, message type 5, no domain, and the body stored exactly as sent.
			assertEquals("I|SSMP1001A00100|bxm.example.service.SSMP1001AIn|5|no domain|{\"header\":{\"trxCd\":\"SSMP1001A00100\",\"chlType\":\"01\"},"
					+ "\"SSMP1001AIn\":{\"feduEmpNo\":" + feduEmpNo + "}}", rows.get(0));
		}
	}
}
