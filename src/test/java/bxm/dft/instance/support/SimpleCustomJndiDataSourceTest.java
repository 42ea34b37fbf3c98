/*
 * Checks that SimpleCustomJndiDataSource resolves a bound JNDI name to a working connection. An
 * unbound name fails with an IllegalArgumentException whose cause is the NamingException from the
 * lookup.
 */
package bxm.dft.instance.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bxm.example.ExampleServerSupport;

import java.sql.Connection;

import javax.naming.NamingException;

import org.junit.Test;

/**
 * JNDI 데이터소스 래퍼: java:/comp/env 아래의 이름을 찾아 연결을 넘기고, 없는 이름은 자기 메시지로 실패한다.
 */
public class SimpleCustomJndiDataSourceTest {

	@Test
	public void boundNameGivesConnectionsAndUnboundNameFails() throws Exception {
		ExampleServerSupport.start();
		SimpleCustomJndiDataSource dataSource = new SimpleCustomJndiDataSource();
		// The name is given without the java:/comp/env prefix.
		dataSource.setDataSourceName("jdbc/MainDS");
		Connection con = dataSource.getConnection();
		try {
			// COUNT(*) always returns exactly one row, so next() being true shows that the query
			// ran on a real table.
			assertTrue(con.createStatement().executeQuery("SELECT COUNT(*) FROM BXM_TRX_INFO").next());
		} finally {
			con.close();
		}

		SimpleCustomJndiDataSource unbound = new SimpleCustomJndiDataSource();
		unbound.setDataSourceName("jdbc/NoSuchDS");
		try {
			unbound.getConnection();
			fail();
		} catch (IllegalArgumentException e) {
			// The message text is checked word for word.
			assertEquals("dataSourceName jdbc/NoSuchDS is not lookuped.", e.getMessage());
			assertTrue(e.getCause() instanceof NamingException);
		}
	}
}
