/*
 * Shared by the tests in this JVM: start() launches the example server once with an in-memory H2
 * database and a port the OS chooses. Every helper calls it, directly or through another helper,
 * so tests may use them in any order. post and send talk HTTP to the connector's actual port,
 * query and update run SQL through the container data source, systemMode swaps the cached mode by
 * reflection, and bizDay gives the log table suffix.
 */
package bxm.example;

import bxm.container.LApplicationContext;
import bxm.dft.common.util.DefaultSystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * 테스트용: 예제 서버를 (JVM 에 한 번) 메모리 DB 와 임의 포트로 띄우고 요청과 조회를 돕는다.
 */
public class ExampleServerSupport {

	/**
	 * Stays null until the first start and is never reset, so the server lives as long as the JVM.
	 */
	private static Server server;

	/**
	 * synchronized so concurrent callers cannot start two servers.
	 */
	public static synchronized void start() throws Exception {
		if (server == null) {
			Properties instance = ExampleServer.loadInstance();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes;
			// without it the seeded data could vanish between calls.
			instance.setProperty("db.url", "jdbc:h2:mem:bxmtest;DB_CLOSE_DELAY=-1");
			// Port 0 lets Jetty choose; the real port is read back from the first connector.
			instance.setProperty("http.port", "0");
			server = ExampleServer.start(instance);
		}
	}

	public static byte[] post(String path, byte[] body) throws Exception {
		return post(path, body, false);
	}

	/** chunked: 길이(Content-Length) 없이 나눠 보낸다 */
	public static byte[] post(String path, byte[] body, boolean chunked) throws Exception {
		start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		if (chunked) {
			// Streams in 4096-byte chunks with no Content-Length header.
			con.setChunkedStreamingMode(4096);
		}
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
		// Any status but 200 becomes IllegalStateException("HTTP " + code) and the body is not
		// read.
		if (con.getResponseCode() != 200) {
			throw new IllegalStateException("HTTP " + con.getResponseCode());
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bout.write(buffer, 0, read);
		}
		in.close();
		return bout.toByteArray();
	}

	/** 객체들을 차례로 직렬화해 보내고, 응답을 객체 입력 스트림으로 돌려준다. */
	public static ObjectInputStream postObjects(String path, Object... objects) throws Exception {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		// One ObjectOutputStream writes a single stream header and the objects in order; close()
		// flushes them into the buffer.
		ObjectOutputStream out = new ObjectOutputStream(request);
		for (Object object : objects) {
			out.writeObject(object);
		}
		out.close();
		// The reply body must itself be a Java object stream.
		return new ObjectInputStream(new ByteArrayInputStream(post(path, request.toByteArray())));
	}

	/** 첫 열의 값들 */
	public static List<String> query(String sql, Object... args) throws Exception {
		start();
		Connection con = LApplicationContext.getContainerDataSource().getConnection();
		try {
			PreparedStatement pstmt = con.prepareStatement(sql);
			// JDBC parameters are 1-based.
			for (int i = 0; i < args.length; i++) {
				pstmt.setObject(i + 1, args[i]);
			}
			ResultSet rset = pstmt.executeQuery();
			List<String> values = new ArrayList<String>();
			while (rset.next()) {
				// Only the first column, read as strings.
				values.add(rset.getString(1));
			}
			return values;
		} finally {
			con.close();
		}
	}

	public static void update(String sql) throws Exception {
		start();
		Connection con = LApplicationContext.getContainerDataSource().getConnection();
		try {
			Statement stmt = con.createStatement();
			stmt.execute(sql);
		} finally {
			con.close();
		}
	}

	/**
	 * 모듈이 캐시한 system-mode 를 바꾼다 (TST: 테스트 서버). 이전 값을 돌려준다.
	 */
	public static String systemMode(String mode) throws Exception {
		start();
		String previous = DefaultSystemUtils.getSystemMode();
		// A static field, so the target passed to set is null; the previous value is returned for
		// the caller to restore.
		Field field = DefaultSystemUtils.class.getDeclaredField("systemMode");
		field.setAccessible(true);
		field.set(null, mode);
		return previous;
	}

	/** 업무일자의 일 (로그 테이블 접미사) */
	public static String bizDay() throws Exception {
		// For BIZ_DT 20240108 this returns "08", so tables are named like BXM_LOG_TRX_08.
		return query("SELECT SUBSTRING(BIZ_DT, 7, 2) FROM BXM_BIZ_DATE WHERE DOMAIN_ID = 'DEFAULT'").get(0);
	}

	/** Content-Type 을 지정해 보내고, 응답 코드와 (오류 응답이어도) 본문을 "코드 본문" 으로 돌려준다. */
	public static String send(String path, String contentType, String body) throws Exception {
		start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		int code = con.getResponseCode();
		// The error stream is read for codes 400 and above. The \A delimiter makes next() return
		// the whole body, and an empty body gives just "code ".
		java.util.Scanner in = new java.util.Scanner(code < 400 ? con.getInputStream() : con.getErrorStream(), "UTF-8").useDelimiter("\\A");
		try {
			return code + " " + (in.hasNext() ? in.next() : "");
		} finally {
			in.close();
		}
	}
}
