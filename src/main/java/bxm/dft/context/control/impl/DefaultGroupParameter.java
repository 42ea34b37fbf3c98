package bxm.dft.context.control.impl;

import bxm.common.util.StringUtils;
import bxm.dft.app.DefaultRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 온라인 거래에서 사용하는 거래그룹 제어 파라미터 클래스이다.</br>
 * 해당 클래스는 거래그룹 파라미터 저장을 위한 Data 클래스와 거래그룹 파라미터 로딩을 위한 메소드를 포함하고 있다. 
 * 
 */
public class DefaultGroupParameter {
	private static Logger logger = LoggerFactory.getLogger(DefaultGroupParameter.class);

	private String domainId;

	private String trxGrpId;

	private String trxCd;

	private String useYn;

	private String trxCtrlCd;

	/**
	 * A boxed Integer, so it has three states. It is null when the stored digits do not fit an
	 * int, -1 when the stored value is not digits, and the parsed number otherwise.
	 */
	private Integer frcdTimeoutMills;

	/**
	 * @return the domainId
	 */
	public String getDomainId() {
		return domainId;
	}

	/**
	 * @param domainId
	 *            the domainId to set
	 */
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return the trxGrpId
	 */
	public String getTrxGrpId() {
		return trxGrpId;
	}

	/**
	 * @param trxGrpId
	 *            the trxGrpId to set
	 */
	public void setTrxGrpId(String trxGrpId) {
		this.trxGrpId = trxGrpId;
	}

	/**
	 * @return the trxCd
	 */
	public String getTrxCd() {
		return trxCd;
	}

	/**
	 * @param trxCd
	 *            the trxCd to set
	 */
	public void setTrxCd(String trxCd) {
		this.trxCd = trxCd;
	}

	/**
	 * @return the useYn
	 */
	public String getUseYn() {
		return useYn;
	}

	/**
	 * @param useYn
	 *            the useYn to set
	 */
	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}

	/**
	 * @return the trxCtrlCd
	 */
	public String getTrxCtrlCd() {
		return trxCtrlCd;
	}

	/**
	 * @param trxCtrlCd
	 *            the trxCtrlCd to set
	 */
	public void setTrxCtrlCd(String trxCtrlCd) {
		this.trxCtrlCd = trxCtrlCd;
	}

	/**
	 * @return the frcdTimeoutMills
	 */
	public Integer getFrcdTimeoutMills() {
		return frcdTimeoutMills;
	}

	/**
	 * @param frcdTimeoutMills
	 *            the frcdTimeoutMills to set
	 */
	public void setFrcdTimeoutMills(Integer frcdTimeoutMills) {
		this.frcdTimeoutMills = frcdTimeoutMills;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultGroupParameter [domainId=");
		builder.append(domainId);
		builder.append(", trxGrpId=");
		builder.append(trxGrpId);
		builder.append(", trxCd=");
		builder.append(trxCd);
		builder.append(", useYn=");
		builder.append(useYn);
		builder.append(", trxCtrlCd=");
		builder.append(trxCtrlCd);
		builder.append(", frcdTimeoutMills=");
		builder.append(frcdTimeoutMills);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Only groups with USE_YN = 'Y' are joined, so a loaded useYn is always 'Y'. The column order
	 * here must match the reads in getGroupParameter.
	 */
	private static String SELECT_TRX_GROUP = new StringBuilder()
			.append("SELECT A.DOMAIN_ID, A.TRX_GRP_ID, A.TRX_CD, B.USE_YN, B.TRX_CTRL_CD, B.FRCD_TIMEOUT_MILLS")
			.append(" FROM BXM_TRX_GRP_REL A")
			.append(" INNER JOIN BXM_TRX_GRP B")
			.append(" ON A.DOMAIN_ID = B.DOMAIN_ID AND A.TRX_GRP_ID = B.TRX_GRP_ID")
			.append(" WHERE A.DOMAIN_ID = ? AND A.TRX_CD = ? AND B.USE_YN = 'Y'")
			.toString();

	/**
	 * 요청으로 들어온 거래코드에 대한 온라인 거래그룹 정보를 DB에서 조회한다. 조회 결과는 온라인 거래그룹 파라미터 클래스인 DefaultGroupParameter 형태로
	 * 리턴된다.</br>
	 * 거래의 운영중인 그룹이 없을 경우 null 이 리턴된다.
	 * 
	 * @param datasource
	 *            설정된 데이터소스
	 * @param domainId
	 *            도메인 ID
	 * @param trxCd
	 *            거래 코드
	 * @return 온라인 거래그룹에 대한 설정 정보를 담은 DefaultGroupParameter
	 * @throws DefaultRuntimeException
	 *             온라인 거래그룹에 대한 설정 중에 오류가 발생한 경우
	 */
	public static DefaultGroupParameter getGroupParameter(DataSource datasource, String domainId, String trxCd) {
		// Returns null when the transaction code has no active group. Any failure, including an
		// Error, is logged and rethrown as DefaultRuntimeException with code BXME30000.
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DefaultGroupParameter output = null;
		try {
			con = datasource.getConnection();
			pstmt = con.prepareStatement(SELECT_TRX_GROUP);
			pstmt.setString(1, domainId);
			pstmt.setString(2, trxCd);
			rs = pstmt.executeQuery();
			// Only the first row is read. There is no ORDER BY, so if a code belongs to several
			// active groups, the database decides which one is used.
			if (rs.next()) {
				// Pre-increment from 0, so the first read is column 1, in the order of the SELECT
				// list.
				int i = 0;
				output = new DefaultGroupParameter();
				output.setDomainId(rs.getString(++i));
				output.setTrxGrpId(rs.getString(++i));
				output.setTrxCd(rs.getString(++i));
				output.setUseYn(rs.getString(++i));
				output.setTrxCtrlCd(rs.getString(++i));

				String frcdTimeoutMillsStr = rs.getString(++i);
				// A digit string can still overflow int, for example "3000000000". That case only
				// logs a warning, leaves the timeout null and still returns the group.
				if (StringUtils.isDigit(frcdTimeoutMillsStr)) {
					try {
						output.setFrcdTimeoutMills(Integer.parseInt(frcdTimeoutMillsStr));
					} catch (NumberFormatException nfe) {
						logger.warn("can not apply registered online group control for trxCd [{}] forced timeout.",
								trxCd, nfe);
					}
				} else {
					// A missing or non-digit timeout becomes -1 instead of null.
					output.setFrcdTimeoutMills(-1);
				}
			}
		} catch (Throwable th) {
			String errMsg = String.format("load online group parameters for (domainId [%s], trxCd [%s])is failed.",
					domainId, trxCd);
			logger.warn("Error Message : {}.", errMsg, th);
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			// The resources are closed in reverse order of opening. Each close swallows its own
			// exception, so one failing close neither skips the others nor replaces the exception
			// already being thrown.
			if (rs != null) {
				try {
					rs.close();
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
		return output;
	}
}
