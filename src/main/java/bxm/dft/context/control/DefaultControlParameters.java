package bxm.dft.context.control;

import bxm.common.logging.ApplicationLogLevel;
import bxm.instance.context.control.ControlParameters;
import bxm.request.ContextHeader;

import java.util.Date;

/**
 * Extends ControlParameters with the per-transaction control values; the getters below take their
 * names from the stored control columns.
 */
public interface DefaultControlParameters extends ControlParameters {

	/* (non-Javadoc)
	 * @see bxm.instance.context.control.ControlParameters#getApplicationName()
	 */
	public String getApplicationName();

	/* (non-Javadoc)
	 * @see bxm.instance.context.control.ControlParameters#getServiceName()
	 */
	public String getServiceName();

	/* (non-Javadoc)
	 * @see bxm.instance.context.control.ControlParameters#getOperationName()
	 */
	public String getOperationName();

	/**
	 * Resolves the log level to apply from the caller's remote address. The overload below does
	 * the same from the system header, so callers use whichever they hold.
	 */
	public ApplicationLogLevel getAppliedLogLevel(String remoteAddr);

	public ApplicationLogLevel getAppliedLogLevel(ContextHeader systemHeader);

	public String getAuditLevelString();

	/**
	 * Returns a timeout as a plain int, so an absent value has to be shown by a number rather than
	 * null.
	 */
	public int getForcedTimeout();

	public Date getTranAvailalbeBegin();

	public Date getTranAvailableEnd();

	public Date getTranSuspendBegin();

	public Date getTranSuspendEnd();

	/**
	 * The boolean getters from here on report switches that are on or off for the transaction.
	 */
	public boolean isAuthCheck();

	public boolean isBranSuspend();

	public boolean isForcedTransactional();

	public boolean isTrLock();

	/**
	 * @return the domainId
	 */
	public String getDomainId();

	/**
	 * @return the appId
	 */
	public String getAppId();
	/**
	 * @return the svcNm
	 */
	public String getSvcNm();
	/**
	 * @return the opNm
	 */
	public String getOpNm();
	/**
	 * @return the trxCd
	 */
	public String getTrxCd();
	/**
	 * @return the trxNm
	 */
	public String getTrxNm();
	/**
	 * @return the frcdTranYn
	 */
	public boolean isFrcdTranYn();

	/**
	 * @return the frcdTimeoutMills
	 */
	public int getFrcdTimeoutMills();

	/**
	 * @return the outputMsgMaxLen
	 */
	public int getOutputMsgMaxLen();

	/**
	 * @return the logLv
	 */
	public ApplicationLogLevel getLogLv();

	/**
	 * @return the logfTypeCd
	 */
	public String getLogfTypeCd();

	/**
	 * @return the logfLogLv
	 */
	public ApplicationLogLevel getLogfLogLv();

	/**
	 * @return the logfIp
	 */
	public String getLogfIp();

	/**
	 * @return the logfBranchNo
	 */
	public String getLogfBranchNo();

	/**
	 * @return the logfTerminalNo
	 */
	public String getLogfTerminalNo();

	/**
	 * @return the daySuspStartTime
	 */
	public String getDaySuspStartTime();

	/**
	 * @return the daySuspEndTime
	 */
	public String getDaySuspEndTime();

	/**
	 * @return the trxCtrlCd
	 */
	public String getTrxCtrlCd();

	/**
	 * @return the trxCtrlStartDttm
	 */
	public String getTrxCtrlStartDttm();

	/**
	 * @return the trxCtrlEndDttm
	 */
	public String getTrxCtrlEndDttm();

	/**
	 * @return the chlCtrlListTypeCd
	 */
	public String getChlCtrlListTypeCd();

	/**
	 * @return the chlCtrlList
	 */
	public String getChlCtrlList();

	/**
	 * @return the branchCtrlListTypeCd
	 */
	public String getBranchCtrlListTypeCd();

	/**
	 * @return the branchCtrlList
	 */
	public String getBranchCtrlList();

	/**
	 * @return the userCtrlListTypeCd
	 */
	public String getUserCtrlListTypeCd();

	/**
	 * @return the userCtrlList
	 */
	public String getUserCtrlList();

	/**
	 * @return the ipCtrlListTypeCd
	 */
	public String getIpCtrlListTypeCd();

	/**
	 * @return the ipCtrlList
	 */
	public String getIpCtrlList();

	/**
	 * @return the hdayTrxUseYn
	 */
	public boolean isHdayTrxUseYn();

	/**
	 * @return the edayTrxUseYn
	 */
	public boolean isEdayTrxUseYn();

	/**
	 * @return the linkTrxUseYn
	 */
	public boolean isLinkTrxUseYn();

	/**
	 * @return the dtchgCtrlSkipYn
	 */
	public boolean isDtchgCtrlSkipYn();

	/**
	 * @return the imgLogSkipYn
	 */
	public boolean isImgLogSkipYn();

	/**
	 * @return the trxLogSkipYn
	 */
	public boolean isTrxLogSkipYn();
}
