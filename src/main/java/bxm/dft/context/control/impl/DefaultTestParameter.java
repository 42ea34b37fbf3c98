/*
 * Holds one BXM_TEST_PARAM row, keyed by a test key type code and a key id, and loads it through
 * the static getTestParameter. The three constants give the key type codes "U", "O" and "J", which
 * callers pass as the type code in that lookup. getTestParameter returns a filled instance when a
 * row matches and null when none does. Any failure is logged and wrapped in an
 * IllegalArgumentException.
 */
package bxm.dft.context.control.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 테스트 거래에 대한 온라인 제어 파라미터 값을 저장하는 객체.
 * 
 */
public class DefaultTestParameter {

	private static Logger logger = LoggerFactory.getLogger(DefaultTestParameter.class);
	/**
	 * Values for the testKeyTypeCd argument of getTestParameter; the WHERE clause compares them to
	 * TEST_KEY_TYPE_CD exactly.
	 */
	public static final String TEST_KEY_TYPE_CD_USER_ID = "U";
	public static final String TEST_KEY_TYPE_CD_TRX_CD = "O";
	public static final String TEST_KEY_TYPE_CD_JOB_ID = "J";
	private String testKeyTypeCd;
	private String testKeyId;
	private String testDt;
	private String testEaiId;

	/**
	 * @return the testKeyTypeCd
	 */
	public String getTestKeyTypeCd() {
		return testKeyTypeCd;
	}

	/**
	 * @return the testKeyId
	 */
	public String getTestKeyId() {
		return testKeyId;
	}

	/**
	 * @return the testDt
	 */
	public String getTestDt() {
		return testDt;
	}

	/**
	 * @return the testEaiId
	 */
	public String getTestEaiId() {
		return testEaiId;
	}

	/**
	 * @param testKeyTypeCd the testKeyTypeCd to set
	 */
	public void setTestKeyTypeCd(String testKeyTypeCd) {
		this.testKeyTypeCd = testKeyTypeCd;
	}

	/**
	 * @param testKeyId the testKeyId to set
	 */
	public void setTestKeyId(String testKeyId) {
		this.testKeyId = testKeyId;
	}

	/**
	 * @param testDt the testDt to set
	 */
	public void setTestDt(String testDt) {
		this.testDt = testDt;
	}

	/**
	 * @param testEaiId the testEaiId to set
	 */
	public void setTestEaiId(String testEaiId) {
		this.testEaiId = testEaiId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultTestParameter [testKeyTypeCd=");
		builder.append(testKeyTypeCd);
		builder.append(", testKeyId=");
		builder.append(testKeyId);
		builder.append(", testDt=");
		builder.append(testDt);
		builder.append(", testEaiId=");
		builder.append(testEaiId);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Both key columns are matched by equality. If several rows match, only the first one returned
	 * is used.
	 */
	private static final String SELECT_TEST_PARAM_001 =
			"SELECT TEST_KEY_TYPE_CD, TEST_KEY_ID, TEST_DT, TEST_EAI_ID "+
			"FROM BXM_TEST_PARAM WHERE " +
			"TEST_KEY_TYPE_CD = ?   AND TEST_KEY_ID = ? ";
	/**
	 * @param datasource
	 * @param testKeyTypeCd
	 * @param testKey
	 * @return
	 */
	public static DefaultTestParameter getTestParameter(DataSource datasource, String testKeyTypeCd, String testKey) {
		// The instance is created before the query but returned only when a row matches; otherwise
		// it is discarded.
		DefaultTestParameter result = new DefaultTestParameter();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			con = datasource.getConnection();
			pstmt = con.prepareStatement(SELECT_TEST_PARAM_001);
			pstmt.setString(1, testKeyTypeCd);
			pstmt.setString(2, testKey);
			rset = pstmt.executeQuery();
			// Only the first row is read, with columns taken by position in the SELECT order: key
			// type, key id, date, then EAI id.
			if (rset.next()) {
				result.setTestKeyTypeCd(rset.getString(1));
				result.setTestKeyId(rset.getString(2));
				result.setTestDt(rset.getString(3));
				result.setTestEaiId(rset.getString(4));
				return result;
			} else {
				// No matching row returns null, so callers must check for null before using the
				// result.
				return null;
			}
		} catch (Throwable th) {
			// Both keys are logged with the cause. The rethrown IllegalArgumentException is built
			// from the cause alone, so its message is the cause's toString.
			logger.error("load test parameters for [ testKeyTypeCd : {}/testKeyId : {}]is failed.", testKeyTypeCd, testKey, th);
			throw new IllegalArgumentException(th);
		} finally {
			// Resources are closed in reverse order of opening, and close errors are ignored so
			// they cannot mask the returned value or the exception above.
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}

	}
}
