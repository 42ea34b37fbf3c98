/*
 * Records one statistics row for each service call, whether it completed or failed, in a table
 * picked by the current day of month. setDataSource supplies the DataSource. postProcess and
 * onException each skip logging with a warning when the data source or context is null; otherwise
 * they call insertServiceStat with a success flag. insertServiceStat copies identifiers, timings
 * and caller details from the context and header into a single insert, and any error it meets
 * while writing is logged and swallowed.
 */
package bxm.dft.service.processor;

import bxm.DataSourceAware;
import bxm.SystemPostProcessor;
import bxm.common.Context;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DefaultServiceLogPostProcessor implements SystemPostProcessor  , DataSourceAware {



	/**
	 * Formats the call's start time to millisecond precision for OP_OCCUR_DTTM.
	 */
	private ThreadSafeSimpleDateFormat opOccurDttmForm = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * The %02d placeholder is filled with the day of month, so on day 7 the insert targets
	 * BXM_LOG_SVC_07; a table must exist for each day 01 to 31, or that day's inserts fail and are
	 * only logged.
	 */
	private static final String INSERT_STAT_SQL =
		"INSERT INTO BXM_LOG_SVC_%02d ( GUID, LINK_SEQ, NODE_NAME, CONTAINER_NM, CONTEXT_NM "
		+ " , TRX_CD, BXM_APP_ID, SVC_NM, OP_NM "
		+ " , OP_ERR_YN, OP_OCCUR_DTTM, OP_ELAPSED_MILLS "
		+ " , DATA_PROC_MILLS, RULE_PROC_MILLS, INF_PROC_MILLS, BEAN_CREATE_MILLS, CPU_PROC_MILLS "
		+ " , SEND_USER_ID, SEND_USER_IP, DOMAIN_ID ) " + " VALUES( ?, ?, ?, ?, ? "
		+ " , ?, ?, ?, ? " + " , ?, ?, ? " + " , ?, ?, ?, ?, ? "
		+ " , ?, ?, ? ) ";
	private Logger logger = LoggerFactory.getLogger(DefaultServiceLogPostProcessor.class);
	private DataSource datasource;




	public void setDataSource(DataSource datasource) {
		this.datasource = datasource;
	}



	@Override
	public void postProcess(Context context, ContextHeader header, IOmmObject request, IOmmObject response)
			throws Exception {
		if (datasource == null || context == null) {
			logger.warn("can not statistic logging for insufficient information. [{}/{}].", context, datasource);
			return;
		}
		insertServiceStat(context, header, true);
	}



	@Override
	public void onException(Context context, ContextHeader header, IOmmObject request, IOmmObject resonse, Throwable cause) {

		if (datasource == null || context == null) {
			logger.warn("can not statistic logging for insufficient information. [{}/{}].", context, datasource);
			return;
		}
		insertServiceStat(context, header, false);
	}



	private void insertServiceStat(Context context, ContextHeader header, boolean success) {

		Connection con = null;
		PreparedStatement pstmt = null;
		// The day comes from the clock at logging time, not from the call's start time, so a call
		// that starts before midnight and ends after it lands in the next day's table.
		int day = new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);

		// "Na" remains when the header is not an IOmmObject or reading trxCd throws.
		String trxCd = "Na";
		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) header.getDataContainer().get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);

		try {
			// insert statistic info (day-of-month table)
			con = datasource.getConnection();
			pstmt = con.prepareStatement(String.format(INSERT_STAT_SQL,day));

			pstmt.setString(1, context.getGUID());
			// When the header's data container has no system common entry, LINK_SEQ is written as
			// 0.
			pstmt.setInt(2, systemCommon != null ? systemCommon.getOrgnLinkCallSeq() : 0);
			pstmt.setString(3, context.getNodeName());
			pstmt.setString(4, context.getContainerName());
			pstmt.setString(5, context.getContextName());
			if (header instanceof IOmmObject) {
				try {
					trxCd = (String) ((IOmmObject) header).get("trxCd");
				} catch (Throwable ignored) {
				}
				;
			}
			pstmt.setString(6, trxCd);
			pstmt.setString(7, context.getApplicationName());
			pstmt.setString(8, context.getServiceName());
			pstmt.setString(9, context.getServiceOperationName());
			// OP_ERR_YN is the inverse of success: "N" from postProcess, "Y" from onException.
			pstmt.setString(10, success ? "N" : "Y");
			pstmt.setString(11, opOccurDttmForm.format( new Date( context.getStartedTime() )));
			pstmt.setLong(12, context.getElapsedTime());
			pstmt.setLong(13, context.getDataAccessTime());
			pstmt.setLong(14, context.getRuleAccessTime());
			pstmt.setLong(15, context.getInterfaceTime());
			pstmt.setLong(16, context.getBeanfactoryAccessTime());
			pstmt.setLong(17, context.getCpuElapsedTime());
			String userId = StringUtils.hasText(context.getUserId()) ? context.getUserId() : "Na";
			pstmt.setString(18, userId);
			String requestAddr = StringUtils.hasText(context.getRemoteAddr()) ? context.getRemoteAddr() : "Na";
			pstmt.setString(19, requestAddr);
			pstmt.setString(20, context.getDomainId());

			pstmt.executeUpdate();
		} catch (Exception e) {
			logger.warn("statistic logging is failed. {}", e.getMessage(), e);
		} finally {
			// The statement is closed before the connection, and each close error is ignored so
			// the other close still runs.
			if (pstmt != null) try {
				pstmt.close();
			} catch (Exception ignored) {
			}
			;
			if (con != null) try {
				con.close();
			} catch (Exception ignored) {
			}
			;
		}
	}
}
