/*
 * Reads one value per call from BXM_CONFIG through the container data source, with no caching.
 */
package bxm.dft.common.config;

import bxm.container.LApplicationContext;
import bxm.dft.app.DefaultRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 모듈 설정 조회
 * <br>
 * 설정은 컨테이너 데이터소스의 BXM_CONFIG 테이블(CONFIG_KEY, CONFIG_VALUE)에 둔다.
 * 조회할 때마다 테이블을 읽으므로 변경은 바로 반영된다.
 *
 * @ClassName DefaultConfig
 */
public class DefaultConfig {

	private static Logger logger = LoggerFactory.getLogger(DefaultConfig.class);

	/**
	 * Selects the value for a single key.
	 */
	private static final String SELECT_CONFIG_SQL = "SELECT CONFIG_VALUE FROM BXM_CONFIG WHERE CONFIG_KEY = ?";

	/**
	 * 설정값을 반환한다. 없으면 null.
	 */
	public static String get(String key) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// A fresh connection is taken on every call and given back in finally.
			con = LApplicationContext.getContainerDataSource().getConnection();
			pstmt = con.prepareStatement(SELECT_CONFIG_SQL);
			pstmt.setString(1, key);
			rset = pstmt.executeQuery();
			// A missing key gives null. If several rows matched, only the first would be read.
			String value = rset.next() ? rset.getString(1) : null;
			logger.trace("BXM_CONFIG [{}] = [{}]", key, value);
			return value;
		} catch (Exception e) {
			// Any failure is wrapped as BXME30000 with the key in the message, including failure
			// to get the data source or connection.
			throw new DefaultRuntimeException("BXME30000", "get BXM_CONFIG failed " + key + ".", e);
		} finally {
			// Resources close in reverse order of opening. Close errors are swallowed so they do
			// not replace the value or the exception from the try block.
			try {
				if (rset != null) rset.close();
				if (pstmt != null) pstmt.close();
				if (con != null) con.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 설정값을 반환한다. 없으면 defaultValue.
	 */
	public static String get(String key, String defaultValue) {
		// A row whose CONFIG_VALUE is SQL NULL also gives the default, because get returns null
		// for it.
		String value = get(key);
		return value == null ? defaultValue : value;
	}
}
