/*
 * Describes one transaction log entry through accessors for identifiers, channel, user, date/time
 * and elapsed-time items, most of them read-only here; the eight setters let business code fill
 * only the transaction type, initial date, customer, account, card, branch and amount items.
 */
package bxm.dft.context;

import java.math.BigDecimal;

/**
 * 거래 로그(BXM_LOG_TRX) 항목
 * <br>
 * 업무 서비스는 헤더 데이터 컨테이너의 BXM_TRX_LOG 에서 이 객체를 얻어 업무 항목을 채운다.
 */
public interface DefaultTrxLog {

	public String getGuid();

	public int getLinkSeq();

	public String getTrxCd();

	public String getTrxTypeCd();

	public String getSysCd();

	public int getNodeNo();

	public String getNodeName();

	public String getChlTypeCd();

	public String getScreenId();

	public String getCcId();

	public String getTrxBranchNo();

	public String getTrxTerminalNo();

	public String getSendUserId();

	public String getSendUserIp();

	public String getApprTrxYn();

	public String getApprUserId();

	public String getLangCd();

	public String getReqMsgDttm();

	public String getResMsgDttm();

	public String getTrxDt();

	public String getBizDt();

	public String getInitialDt();

	public String getSysDt();

	public String getLogOccurDttm();

	public long getTrxElapsedMills();

	public String getCustId();

	public String getAcctNo();

	public String getCardNo();

	public String getMngBranchNo();

	public String getOpenBranchNo();

	/**
	 * The amount is a BigDecimal, so unlike the int and long getters it can return null.
	 */
	public BigDecimal getTrxAmt();

	/**
	 * Setters start here. Any item without a setter cannot be changed through this interface.
	 */
	public void setTrxTypeCd(String trxTypeCd);

	public void setInitialDt(String initialDt);

	public void setCustId(String custId);

	public void setAcctNo(String acctNo);

	public void setCardNo(String cardNo);

	public void setMngBranchNo(String mngBranchNo);

	public void setOpenBranchNo(String openBranchNo);

	public void setTrxAmt(BigDecimal trxAmt);

	public String getDomainId();
}
