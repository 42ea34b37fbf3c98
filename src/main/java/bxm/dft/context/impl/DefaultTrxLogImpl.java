package bxm.dft.context.impl;

import bxm.dft.context.DefaultTrxLog;

import java.math.BigDecimal;

/**
 * 거래 로그 객체 데이타
 */
public class DefaultTrxLogImpl implements DefaultTrxLog {

	private String domainId; // 도메인ID
	private String guid; // 거래추적ID
	/**
	 * linkSeq and nodeNo are ints that read 0 until set, which cannot be told apart from a real
	 * zero.
	 */
	private int linkSeq; // 연계순번
	private String trxCd; // 거래코드
	private String trxTypeCd; // 거래유형코드
	private String sysCd; // 시스템코드
	private int nodeNo; // 노드번호
	private String nodeName; // 노드명
	private String chlTypeCd; // 채널구분코드
	private String screenId; // 스크린ID
	private String ccId; // CC_ID
	private String trxBranchNo; // 거래영업점번호
	private String trxTerminalNo; // 거래단말기번호
	private String sendUserId; // 전송사용자ID
	private String sendUserIp; // 전송사용자IP
	/**
	 * apprTrxYn is a String, not a boolean; any value is stored, with no check for a particular
	 * value.
	 */
	private String apprTrxYn; // 승인거래여부
	private String apprUserId; // 승인사용자ID
	private String langCd; // 언어코드
	/**
	 * Dates and timestamps are kept as strings exactly as given; no format is enforced, and no
	 * order between reqMsgDttm and resMsgDttm is checked.
	 */
	private String reqMsgDttm; // 요청메시지일시
	private String resMsgDttm; // 응답메시지일시
	private String trxDt; // 거래일자
	private String bizDt; // 업무일자
	private String initialDt; // 원업무일자
	private String sysDt; // 시스템일자
	private String logOccurDttm; // 로그생성일시
	/**
	 * This is zero until set, which reads the same as a transaction that took no time; the Mills
	 * suffix is in the name only, and no unit is enforced.
	 */
	private long trxElapsedMills; // 거래수행시간(mills)
	private String custId; // 고객 ID
	private String acctNo; // 계좌번호
	private String cardNo; // 카드번호
	private String mngBranchNo; // 관리점번호
	private String openBranchNo; // 개설점번호
	/**
	 * Unlike the numeric fields, this is null until set; toString then prints the text null.
	 */
	private BigDecimal trxAmt; // 거래금액

	/**
	 * @return guid
	 */
	@Override
    public String getGuid() {
		return guid;
	}

	/**
	 * @return linkSeq
	 */
	@Override
    public int getLinkSeq() {
		return linkSeq;
	}

	/**
	 * @return trxCd
	 */
	@Override
    public String getTrxCd() {
		return trxCd;
	}

	/**
	 * @return trxTypeCd
	 */
	@Override
    public String getTrxTypeCd() {
		return trxTypeCd;
	}

	/**
	 * @return sysCd
	 */
	@Override
    public String getSysCd() {
		return sysCd;
	}

	/**
	 * @return nodeNo
	 */
	@Override
    public int getNodeNo() {
		return nodeNo;
	}

	/**
	 * @return nodeName
	 */
	@Override
    public String getNodeName() {
		return nodeName;
	}

	/**
	 * @return chlTypeCd
	 */
	@Override
    public String getChlTypeCd() {
		return chlTypeCd;
	}

	/**
	 * @return screenId
	 */
	@Override
    public String getScreenId() {
		return screenId;
	}

	/**
	 * @return ccId
	 */
	@Override
    public String getCcId() {
		return ccId;
	}

	/**
	 * @return trxBranchNo
	 */
	@Override
    public String getTrxBranchNo() {
		return trxBranchNo;
	}

	/**
	 * @return trxTerminalNo
	 */
	@Override
    public String getTrxTerminalNo() {
		return trxTerminalNo;
	}

	/**
	 * @return sendUserId
	 */
	@Override
    public String getSendUserId() {
		return sendUserId;
	}

	/**
	 * @return sendUserIp
	 */
	@Override
    public String getSendUserIp() {
		return sendUserIp;
	}

	/**
	 * @return apprTrxYn
	 */
	@Override
    public String getApprTrxYn() {
		return apprTrxYn;
	}

	/**
	 * @return apprUserId
	 */
	@Override
    public String getApprUserId() {
		return apprUserId;
	}

	/**
	 * @return langCd
	 */
	@Override
    public String getLangCd() {
		return langCd;
	}

	/**
	 * @return reqMsgDttm
	 */
	@Override
    public String getReqMsgDttm() {
		return reqMsgDttm;
	}

	/**
	 * @return resMsgDttm
	 */
	@Override
    public String getResMsgDttm() {
		return resMsgDttm;
	}

	/**
	 * @return trxDt
	 */
	@Override
    public String getTrxDt() {
		return trxDt;
	}

	/**
	 * @return bizDt
	 */
	@Override
    public String getBizDt() {
		return bizDt;
	}

	/**
	 * @return initialDt
	 */
	@Override
    public String getInitialDt() {
		return initialDt;
	}

	/**
	 * @return sysDt
	 */
	@Override
    public String getSysDt() {
		return sysDt;
	}

	/**
	 * @return logOccurDttm
	 */
	@Override
    public String getLogOccurDttm() {
		return logOccurDttm;
	}

	/**
	 * @return trxElapsedMills
	 */
	@Override
    public long getTrxElapsedMills() {
		return trxElapsedMills;
	}
	/**
	 * @return custId
	 */
	@Override
    public String getCustId() {
		return custId;
	}

	/**
	 * @return acctNo
	 */
	@Override
    public String getAcctNo() {
		return acctNo;
	}

	/**
	 * @return cardNo
	 */
	@Override
    public String getCardNo() {
		return cardNo;
	}

	/**
	 * @return mngBranchNo
	 */
	@Override
    public String getMngBranchNo() {
		return mngBranchNo;
	}

	/**
	 * @return openBranchNo
	 */
	@Override
    public String getOpenBranchNo() {
		return openBranchNo;
	}

	/**
	 * @return trxAmt
	 */
	@Override
    public BigDecimal getTrxAmt() {
		// BigDecimal is immutable, so handing out this reference never lets a caller change the
		// stored amount.
		return trxAmt;
	}

	/**
	 * @param guid set Guid
	 */
    public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * @param linkSeq set LinkSeq
	 */
    public void setLinkSeq(int linkSeq) {
		this.linkSeq = linkSeq;
	}

	/**
	 * @param trxCd set TrxCd
	 */
    public void setTrxCd(String trxCd) {
		this.trxCd = trxCd;
	}

	/**
	 * @param trxTypeCd set TrxTypeCd
	 */
	@Override
    public void setTrxTypeCd(String trxTypeCd) {
		this.trxTypeCd = trxTypeCd;
	}

	/**
	 * @param sysCd set SysCd
	 */
    public void setSysCd(String sysCd) {
		this.sysCd = sysCd;
	}

	/**
	 * @param nodeNo set NodeNo
	 */
    public void setNodeNo(int nodeNo) {
		this.nodeNo = nodeNo;
	}

	/**
	 * @param nodeName set NodeName
	 */
    public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * @param chlTypeCd set ChlTypeCd
	 */
    public void setChlTypeCd(String chlTypeCd) {
		this.chlTypeCd = chlTypeCd;
	}

	/**
	 * @param screenId set ScreenId
	 */
    public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	/**
	 * @param ccId set CcId
	 */
    public void setCcId(String ccId) {
		this.ccId = ccId;
	}

	/**
	 * @param trxBranchNo set TrxBranchNo
	 */
    public void setTrxBranchNo(String trxBranchNo) {
		this.trxBranchNo = trxBranchNo;
	}

	/**
	 * @param trxTerminalNo set TrxTerminalNo
	 */
    public void setTrxTerminalNo(String trxTerminalNo) {
		this.trxTerminalNo = trxTerminalNo;
	}

	/**
	 * @param sendUserId set SendUserId
	 */
    public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	/**
	 * @param sendUserIp set SendUserIp
	 */
    public void setSendUserIp(String sendUserIp) {
		this.sendUserIp = sendUserIp;
	}

	/**
	 * @param apprTrxYn set ApprTrxYn
	 */
    public void setApprTrxYn(String apprTrxYn) {
		this.apprTrxYn = apprTrxYn;
	}

	/**
	 * @param apprUserId set ApprUserId
	 */
    public void setApprUserId(String apprUserId) {
		this.apprUserId = apprUserId;
	}

	/**
	 * @param langCd set LangCd
	 */
    public void setLangCd(String langCd) {
		this.langCd = langCd;
	}

	/**
	 * @param reqMsgDttm set ReqMsgDttm
	 */
    public void setReqMsgDttm(String reqMsgDttm) {
		this.reqMsgDttm = reqMsgDttm;
	}

	/**
	 * @param resMsgDttm set ResMsgDttm
	 */
    public void setResMsgDttm(String resMsgDttm) {
		this.resMsgDttm = resMsgDttm;
	}

	/**
	 * @param trxDt set TrxDt
	 */
    public void setTrxDt(String trxDt) {
		this.trxDt = trxDt;
	}

	/**
	 * @param bizDt set BizDt
	 */
    public void setBizDt(String bizDt) {
		this.bizDt = bizDt;
	}

	/**
	 * @param initialDt set InitialDt
	 */
	@Override
    public void setInitialDt(String initialDt) {
		this.initialDt = initialDt;
	}

	/**
	 * @param sysDt set SysDt
	 */
    public void setSysDt(String sysDt) {
		this.sysDt = sysDt;
	}

	/**
	 * @param logOccurDttm set LogOccurDttm
	 */
    public void setLogOccurDttm(String logOccurDttm) {
		this.logOccurDttm = logOccurDttm;
	}

	/**
	 * @param trxElapsedMills set TrxElapsedMills
	 */
    public void setTrxElapsedMills(long trxElapsedMills) {
		this.trxElapsedMills = trxElapsedMills;
	}

	@Override
    public void setCustId(String custId) {
		this.custId = custId;
	}

	@Override
    public void setAcctNo(String acctNo) {
		this.acctNo = acctNo;
	}

	@Override
    public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	@Override
    public void setMngBranchNo(String mngBranchNo) {
		this.mngBranchNo = mngBranchNo;
	}

	@Override
    public void setOpenBranchNo(String openBranchNo) {
		this.openBranchNo = openBranchNo;
	}

	@Override
    public void setTrxAmt(BigDecimal trxAmt) {
		this.trxAmt = trxAmt;
	}

	/**
	 * @return domainId
	 */
	@Override
    public String getDomainId() {
		return domainId;
	}

	/**
	 * @param domainId set DomainId
	 */
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/**
	 * The output includes custId, acctNo, cardNo and sendUserIp verbatim, so anything that logs
	 * this object carries those values too.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// guid comes first although domainId is declared first, so each log line starts with the
		// tracking ID.
		builder.append("DefaultTrxLogImpl [guid=");
		builder.append(guid);
		builder.append(", domainId=");
		builder.append(domainId);
		builder.append(", linkSeq=");
		builder.append(linkSeq);
		builder.append(", trxCd=");
		builder.append(trxCd);
		builder.append(", trxTypeCd=");
		builder.append(trxTypeCd);
		builder.append(", sysCd=");
		builder.append(sysCd);
		builder.append(", nodeNo=");
		builder.append(nodeNo);
		builder.append(", nodeName=");
		builder.append(nodeName);
		builder.append(", chlTypeCd=");
		builder.append(chlTypeCd);
		builder.append(", screenId=");
		builder.append(screenId);
		builder.append(", ccId=");
		builder.append(ccId);
		builder.append(", trxBranchNo=");
		builder.append(trxBranchNo);
		builder.append(", trxTerminalNo=");
		builder.append(trxTerminalNo);
		builder.append(", sendUserId=");
		builder.append(sendUserId);
		builder.append(", sendUserIp=");
		builder.append(sendUserIp);
		builder.append(", apprTrxYn=");
		builder.append(apprTrxYn);
		builder.append(", apprUserId=");
		builder.append(apprUserId);
		builder.append(", langCd=");
		builder.append(langCd);
		builder.append(", reqMsgDttm=");
		builder.append(reqMsgDttm);
		builder.append(", resMsgDttm=");
		builder.append(resMsgDttm);
		builder.append(", trxDt=");
		builder.append(trxDt);
		builder.append(", bizDt=");
		builder.append(bizDt);
		builder.append(", initialDt=");
		builder.append(initialDt);
		builder.append(", sysDt=");
		builder.append(sysDt);
		builder.append(", logOccurDttm=");
		builder.append(logOccurDttm);
		builder.append(", trxElapsedMills=");
		builder.append(trxElapsedMills);
		builder.append(", custId=");
		builder.append(custId);
		builder.append(", acctNo=");
		builder.append(acctNo);
		builder.append(", cardNo=");
		builder.append(cardNo);
		builder.append(", mngBranchNo=");
		builder.append(mngBranchNo);
		builder.append(", openBranchNo=");
		builder.append(openBranchNo);
		builder.append(", trxAmt=");
		builder.append(trxAmt);
		builder.append("]");
		return builder.toString();
	}

}
