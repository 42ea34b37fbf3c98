/*
 * Loads four Y/N switches from the BXM_MTRX_CTRL row of a domain and applies two of them to the
 * system-common object of a request header. loadMtrxCntlParameter takes the domain from the
 * header, falling back to "DEFAULT", and returns null when the domain has no row. setDataContainer
 * accepts that result, null or not, and sets the image-log and DW skip flags on the
 * DefaultSystemCommonImpl stored under BXM_SYSTEM_COMM. A missing row therefore leaves both flags
 * unskipped. clone copies all four switches into a new instance.
 */
package bxm.dft.context.control.impl;

import bxm.dft.common.util.DefaultAssert;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.request.ContextHeader;
import bxm.request.EnableDomainContextHeader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultMtrxControlParameterImpl은 SubSystem레벨의 제어 Parameter에 대해 정의하는 객체이다.
 *
 *
 */
public class DefaultMtrxControlParameterImpl {
	private static Logger logger = LoggerFactory.getLogger(DefaultMtrxControlParameterImpl.class);

	/**
	 * 전체 거래 제어 적용 여부
	 */
	private boolean allTrxCntlYn;

	/**
	 * 이미지 로깅 처리 여부
	 */
	private boolean imgLogYn;
	/**
	 * 데이터 웨어하우스 처리 여부
	 */
	private boolean dwLogYn;

	/**
	 * 내계 변경 제어 적용 여부
	 */
	private boolean dtchgTrxCntlYn;

	/**
	 * @return
	 */
	public boolean isAllTrxCntlYn() {
		return allTrxCntlYn;
	}

	/**
	 * @return
	 */
	public boolean isImgLogYn() {
		return imgLogYn;
	}

	/**
	 * @return
	 */
	public boolean isDwLogYn() {
		return dwLogYn;
	}

	/**
	 * @return
	 */
	public boolean isDtchgTrxCntlYn() {
		return dtchgTrxCntlYn;
	}

	/**
	 * @param allTrxCntlYn
	 *            the allTrxCntlYn to set
	 */
	public void setAllTrxCntlYn(boolean allTrxCntlYn) {
		this.allTrxCntlYn = allTrxCntlYn;
	}

	/**
	 * @param imgLogYn
	 *            the imgLogYn to set
	 */
	public void setImgLogYn(boolean imgLogYn) {
		this.imgLogYn = imgLogYn;
	}

	/**
	 * @param dwLogYn
	 *            the dwLogYn to set
	 */
	public void setDwLogYn(boolean dwLogYn) {
		this.dwLogYn = dwLogYn;
	}

	/**
	 * @param dtchgTrxCntlYn
	 *            the dtchgTrxCntlYn to set
	 */
	public void setDtchgTrxCntlYn(boolean dtchgTrxCntlYn) {
		this.dtchgTrxCntlYn = dtchgTrxCntlYn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultMtrxControlParameterImpl [allTrxCntlYn=");
		builder.append(allTrxCntlYn);
		builder.append(", imgLogYn=");
		builder.append(imgLogYn);
		builder.append(", dwLogYn=");
		builder.append(dwLogYn);
		builder.append(", dtchgTrxCntlYn=");
		builder.append(dtchgTrxCntlYn);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The columns come in the order ALL, DTCHG, IMG, DW, which differs from the field declaration
	 * order. The loader reads them by index 1 to 4 in this SELECT order.
	 */
	public static final String SELECT_MTRXCTRL_001 =
			" SELECT ALL_TRX_CTRL_YN, DTCHG_TRX_CTRL_YN, IMG_LOG_YN, DW_LOG_YN "+
			" FROM BXM_MTRX_CTRL "+
			" WHERE DOMAIN_ID = ? ";

	/**
	 * @param datasource
	 * @param header
	 * @return
	 */
	public static DefaultMtrxControlParameterImpl loadMtrxCntlParameter(DataSource datasource, ContextHeader header) {
		DefaultMtrxControlParameterImpl result = new DefaultMtrxControlParameterImpl();

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// A header that is not an EnableDomainContextHeader is looked up under domain "DEFAULT".
		// Otherwise the header's domain id is used as returned.
		String domainId = "DEFAULT";
		if (header instanceof EnableDomainContextHeader) {
			domainId = ((EnableDomainContextHeader)header).getDomainId();
		}

		try {
			con = datasource.getConnection();
			pstmt = con.prepareStatement(SELECT_MTRXCTRL_001);
			pstmt.setString(1, domainId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// A switch is true only when its column is "Y" in either case. Null, "N" or any
				// other value gives false, because equalsIgnoreCase is called on the literal and
				// returns false for null.
				result.setAllTrxCntlYn("Y".equalsIgnoreCase(rset.getString(1)));
				result.setDtchgTrxCntlYn("Y".equalsIgnoreCase(rset.getString(2)));
				result.setImgLogYn("Y".equalsIgnoreCase(rset.getString(3)));
				result.setDwLogYn("Y".equalsIgnoreCase(rset.getString(4)));
				return result;
			} else {
				// When the domain has no row, the method returns null rather than an all-false
				// object, and setDataContainer maps null to its defaults. The finally block still
				// closes the resources after either return.
				return null;
			}
		} catch (Throwable th) {
			// Any failure is logged and rethrown as an IllegalArgumentException whose message
			// names the domain id used in the query.
			logger.error("Loading BXM_MTRX_CTRL parameters is failed. domain-id : [{}]", domainId, th);
			throw new IllegalArgumentException("Loading BXM_MTRX_CTRL parameters is failed. domain-id : " + domainId, th);

		} finally {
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

	/**
	 * DefaultSystemCommon 객체에 설정한다.
	 *
	 * @param sheader
	 * @param mtrxCtrlParam
	 */
	public static void setDataContainer(DefaultSystemHeader sheader, DefaultMtrxControlParameterImpl mtrxCtrlParam) {
		// The system-common object is fetched from the header's data container under
		// BXM_SYSTEM_COMM and cast to the implementation class, which offers the skip-flag
		// setters.
		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);

		if (mtrxCtrlParam == null) {
			setDefault(systemCommon);
			return;
		}

		// Each skip flag is the inverse of its loaded switch: IMG_LOG_YN = "Y" gives ilogSkipFlag
		// false, and "N" gives true. allTrxCntlYn and dtchgTrxCntlYn are not applied here.
		if (mtrxCtrlParam.isImgLogYn()) {
			systemCommon.setIlogSkipFlag(false);
		} else {
			systemCommon.setIlogSkipFlag(true);
		}

		if (mtrxCtrlParam.isDwLogYn()) {
			systemCommon.setDwioSkipFlag(false);
		} else {
			systemCommon.setDwioSkipFlag(true);
		}

	}

	/**
	 * Used when no row was loaded. It asserts that the system-common object exists and sets both
	 * skip flags to false, so nothing is skipped.
	 */
	private static void setDefault(DefaultSystemCommonImpl systemCommon) {
		DefaultAssert.notNull(systemCommon, "DataContainer SYSTEM_COMMON is null");
		systemCommon.setIlogSkipFlag(false);
		systemCommon.setDwioSkipFlag(false);
	}

	/**
	 * Builds a new instance field by field instead of calling super.clone, so it works even though
	 * the class does not implement Cloneable.
	 */
	@Override
	public Object clone() {
		DefaultMtrxControlParameterImpl inst = new DefaultMtrxControlParameterImpl();
		inst.allTrxCntlYn = this.allTrxCntlYn;

		inst.imgLogYn = this.imgLogYn;
		inst.dwLogYn = this.dwLogYn;
		inst.dtchgTrxCntlYn = this.dtchgTrxCntlYn;

		return inst;
	}
}
