/*
 * Runs the example host and returns a started Jetty server. loadInstance reads the instance
 * properties resource from the classpath and lets each same-named system property override a key
 * the file already has. start then does its steps in order: it opens an H2 connection pool, runs
 * the schema and seed scripts, and writes this host's node number into BXM_CONFIG. It then sets up
 * in-memory JNDI through system properties, binds the pool, builds the container and starts Jetty.
 * Last, it records the remote service URL, which needs the port the server actually bound.
 */
package bxm.example;

import bxm.container.ApplicationContainer;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.service.endpoint.http.DefaultHttpServiceEndpointMapping;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcConnectionPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.transport.http.MessageDispatcherServlet;

/**
 * 예제 서버 (호스트 역할)
 * <br>
 * 인스턴스 설정(bxm-instance.properties, 같은 이름의 시스템 프로퍼티가 우선)을 읽어
 * H2 데이터베이스를 열고(스키마와 예제 데이터 적재), JNDI 에 등록한 뒤
 * 프레임워크 대역 컨테이너를 만들고 Jetty 로 DefaultHttpServiceEndpointMapping 을 띄운다.
 * /ws/* 에는 Spring-WS MessageDispatcherServlet (WebServiceEndpoint), /controller/* 에는 컨트롤러 예를 둔다.
 */
public class ExampleServer {

	private static Logger logger = LoggerFactory.getLogger(ExampleServer.class);

	/**
	 * Resource name used when the bxm.instance system property is not set.
	 */
	public static final String INSTANCE_FILE = "bxm-instance.properties";

	/**
	 * join blocks the main thread until the server stops.
	 */
	public static void main(String[] args) throws Exception {
		Server server = start(loadInstance());
		logger.info("example server is started. {}", server.getURI());
		server.join();
	}

	public static Properties loadInstance() throws Exception {
		Properties instance = new Properties();
		// The resource must be on the classpath, since its stream is loaded without a null check.
		InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream(System.getProperty("bxm.instance", INSTANCE_FILE));
		instance.load(in);
		in.close();
		// Only keys already present in the file can be overridden; a system property whose key the
		// file lacks is ignored. Example: the file has http.port=8080 and the JVM runs with
		// -Dhttp.port=9090, so the result holds 9090.
		for (String key : instance.stringPropertyNames()) {
			if (System.getProperty(key) != null) {
				instance.setProperty(key, System.getProperty(key));
			}
		}
		return instance;
	}

	/**
	 * Returns the server already started but not joined, so the caller decides whether to block.
	 */
	public static Server start(Properties instance) throws Exception {
		JdbcConnectionPool dataSource = JdbcConnectionPool.create(instance.getProperty("db.url"), instance.getProperty("db.user"),
				instance.getProperty("db.password"));
		// Both scripts run on one pooled connection, and the finally block returns it even if a
		// script fails.
		Connection con = dataSource.getConnection();
		try {
			Statement stmt = con.createStatement();
			// The scripts run before any putConfig call, because putConfig writes into BXM_CONFIG.
			stmt.execute("RUNSCRIPT FROM 'classpath:/bxm-dft-schema.sql' CHARSET 'UTF-8'");
			stmt.execute("RUNSCRIPT FROM 'classpath:/bxm-example-seed.sql' CHARSET 'UTF-8'");
			stmt.close();
		} finally {
			con.close();
		}
		// 이 노드의 번호 (DefaultSystemUtils.getNodeNo)
		putConfig(dataSource, "bxm.dft.system.node.no." + DefaultSystemUtils.getHostname(), instance.getProperty("node-no"));

		// These properties must be set before the first InitialContext is created in bind, because
		// the context factory is read from system properties at that moment.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		// 등록한 이름이 남도록: 찾고 나서 컨텍스트를 닫는 라이브러리(Spring 의 JNDI 조회)가 공유 컨텍스트를 지우지 않게 한다
		System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
		// A "/" separator matches how bind splits the data source name into parent contexts.
		System.setProperty("jndi.syntax.separator", "/");
		bind(instance.getProperty("datasource"), dataSource);

		ApplicationContainer container = new ApplicationContainer(instance);

		// http.port must be present and numeric, or parseInt throws before the server is built.
		Server server = new Server(new InetSocketAddress(instance.getProperty("http.host"), Integer.parseInt(instance.getProperty("http.port"))));
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// The container is stored as a context attribute so servlets in this context can fetch it
		// by the name "framework-instance".
		handler.setAttribute("framework-instance", container);
		ServletHolder holder = handler.addServlet(DefaultHttpServiceEndpointMapping.class, "/*");
		holder.setInitParameter("fld-encoding", instance.getProperty("fld-encoding"));
		// An init order of 0 makes Jetty initialise the mapping servlet during server start rather
		// than on the first request.
		holder.setInitOrder(0);
		// SOAP 엔드포인트 (WebServiceEndpoint) 와 애플리케이션 컨트롤러 예
		handler.addServlet(MessageDispatcherServlet.class, "/ws/*").setInitParameter("contextConfigLocation", "classpath:bxm-ws-context.xml");
		handler.addServlet(ExampleControllerServlet.class, "/controller/*");
		server.setHandler(handler);
		server.start();
		// 원격 서비스 호출(SSMP1004A)의 대상 서버 주소: 설정이 비면 이 서버 자신
		String remoteUrl = instance.getProperty("remote-service-url", "").trim();
		if (remoteUrl.length() == 0) {
			remoteUrl = "http://" + instance.getProperty("http.host") + ":" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
		putConfig(dataSource, "bxm.example.remote.url", remoteUrl);
		return server;
	}

	/** 모듈 설정(BXM_CONFIG) 한 건을 넣거나 바꾼다. */
	private static void putConfig(DataSource dataSource, String key, String value) throws SQLException {
		// MERGE with KEY (CONFIG_KEY) updates the row when the key exists and inserts it
		// otherwise, so repeated starts do not duplicate keys.
		Connection con = dataSource.getConnection();
		try {
			PreparedStatement pstmt = con.prepareStatement("MERGE INTO BXM_CONFIG (CONFIG_KEY, CONFIG_VALUE) KEY (CONFIG_KEY) VALUES (?, ?)");
			pstmt.setString(1, key);
			pstmt.setString(2, value);
			pstmt.executeUpdate();
			pstmt.close();
		} finally {
			con.close();
		}
	}

	/**
	 * 이름의 상위 컨텍스트(java:, java:/comp ...)를 만들고 객체를 등록한다.
	 */
	private static void bind(String name, Object obj) throws NamingException {
		// Example: "java:/comp/env/jdbc/ds" splits into java:, comp, env, jdbc, ds. Each prefix
		// java:, java:/comp, java:/comp/env and java:/comp/env/jdbc is created if lookup fails,
		// then the last part is bound. A name with no "/" skips the loop.
		InitialContext context = new InitialContext();
		String path = null;
		String[] parts = name.split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			path = path == null ? parts[i] : path + "/" + parts[i];
			try {
				context.lookup(path);
			} catch (NamingException e) {
				context.createSubcontext(path);
			}
		}
		// rebind replaces any object already bound under the name instead of failing.
		context.rebind(name, obj);
	}
}
