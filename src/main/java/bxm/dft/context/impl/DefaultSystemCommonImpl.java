/*
 * Holds the system header data for one service call: link-call depth and sequence numbers, the
 * caller and the application, service and operation names, processing flags, the original global
 * ID, transaction code and timeout, and start and elapsed times for the endpoint and the service.
 * The class only stores values. Its setters overwrite fields without checks, so any range or order
 * rule for the counters and times is left to callers. toString renders the fields on one line
 * after a leading newline. clone builds a new instance and copies all twenty fields, so later
 * setter calls on either object do not reach the other.
 */
package bxm.dft.context.impl;

/**
 * 
 * desc : 시스템 공통부 객체
 */
public class DefaultSystemCommonImpl {
	private int linkCallDepth; // 연계 호출 깊이
	private String callerServiceName; // 최초 통신한 서비스명
	private int orgnLinkCallSeq; // 최초 연계 호출 순번
	private int linkCallSeq; // 업무 트랜잭션 호출에 대해 linkCallSeq 단계 수 +1
	/**
	 * Application, service and operation names of the current call; each is null on a fresh
	 * instance until its setter runs.
	 */
	private String applicationName;
	private String serviceName;
	private String operationName;
	private boolean totTrxBlockFlag; // 총량트랜잭션 수행여부
	private boolean dwioSkipFlag; // 대용량 입출력 수행여부
	private boolean ilogSkipFlag; // 기록로그 생성여부
	private boolean mtrxCntlChkFlag; // 매트릭스 접근제어부여여부
	private String orgnGlobId; // 최초 생성 Global ID
	private long endpointStartedTime; // Endpoint 서비스 시작시간
	private long endpointElapsedTime; // Endpoint 서비스 수행시간
	private long serviceStartedTime; // 서비스 시작시간
	private long serviceElapsedTime; // 서비스 수행시간
	private int logCallSeq; // 로그호출이 수행되는 순서

	/**
	 * Because the field keeps its is prefix, the accessors are isBizDateCheckSkip and
	 * setBizDateCheckSkip, and bean introspection reports the property as bizDateCheckSkip rather
	 * than under the field's own name.
	 */
	private boolean isBizDateCheckSkip; // 영업일 체크 스킵 여부

	/**
	 * Original transaction code and timeout, grouped with the other orgn values; they start as
	 * null and 0.
	 */
	private String orgnTrxCd;
	private long orgnTimeout;

	/**
	 * @return totTrxBlockFlag
	 */
	public boolean isTotTrxBlockFlag() {
		return totTrxBlockFlag;
	}

	/**
	 * @param totTrxBlockFlag set TotTrxBlockFlag
	 */
	public void setTotTrxBlockFlag(boolean totTrxBlockFlag) {
		this.totTrxBlockFlag = totTrxBlockFlag;
	}

	/**
	 * @return dwioSkipFlag
	 */
	public boolean isDwioSkipFlag() {
		return dwioSkipFlag;
	}

	/**
	 * @param dwioSkipFlag set DwioSkipFlag
	 */
	public void setDwioSkipFlag(boolean dwioSkipFlag) {
		this.dwioSkipFlag = dwioSkipFlag;
	}

	/**
	 * @return ilogSkipFlag
	 */
	public boolean isIlogSkipFlag() {
		return ilogSkipFlag;
	}

	/**
	 * @param ilogSkipFlag set IlogSkipFlag
	 */
	public void setIlogSkipFlag(boolean ilogSkipFlag) {
		this.ilogSkipFlag = ilogSkipFlag;
	}

	/**
	 * @return mtrxCntlChkFlag
	 */
	public boolean isMtrxCntlChkFlag() {
		return mtrxCntlChkFlag;
	}

	/**
	 * @param mtrxCntlChkFlag set MtrxCntlChkFlag
	 */
	public void setMtrxCntlChkFlag(boolean mtrxCntlChkFlag) {
		this.mtrxCntlChkFlag = mtrxCntlChkFlag;
	}

	/**
	 * @return orgnGlobId
	 */
	public String getOrgnGlobId() {
		return orgnGlobId;
	}

	/**
	 * @param orgnGlobId set OrgnGlobId
	 */
	public void setOrgnGlobId(String orgnGlobId) {
		this.orgnGlobId = orgnGlobId;
	}

	/**
	 * @return linkCallDepth
	 */
	public int getLinkCallDepth() {
		return linkCallDepth;
	}

	/**
	 * @param linkCallDepth set LinkCallDepth
	 */
	public void setLinkCallDepth(int linkCallDepth) {
		this.linkCallDepth = linkCallDepth;
	}

	/**
	 * @return linkCallSeq
	 */
	public int getLinkCallSeq() {
		return linkCallSeq;
	}

	/**
	 * @param linkCallSeq set LinkCallSeq
	 */
	public void setLinkCallSeq(int linkCallSeq) {
		// Stored as given; no method here advances the sequence, so a caller that moves to the
		// next step must read, add one and write back.
		this.linkCallSeq = linkCallSeq;
	}

	/**
	 * @return callerServiceName
	 */
	public String getCallerServiceName() {
		return callerServiceName;
	}

	/**
	 * @param callerServiceName set CallerServiceName
	 */
	public void setCallerServiceName(String callerServiceName) {
		this.callerServiceName = callerServiceName;
	}

	/**
	 * @return endpointStartedTime
	 */
	public long getEndpointStartedTime() {
		return endpointStartedTime;
	}

	/**
	 * @return serviceStartedTime
	 */
	public long getServiceStartedTime() {
		return serviceStartedTime;
	}

	/**
	 * @return serviceElapsedTime
	 */
	public long getServiceElapsedTime() {
		return serviceElapsedTime;
	}

	/**
	 * @param endpointStartedTime set EndpointStartedTime
	 */
	public void setEndpointStartedTime(long endpointStartedTime) {
		// Setting a start time leaves the matching elapsed time untouched; the elapsed value is
		// written separately through its own setter.
		this.endpointStartedTime = endpointStartedTime;
	}

	/**
	 * @param serviceStartedTime set ServiceStartedTime
	 */
	public void setServiceStartedTime(long serviceStartedTime) {
		this.serviceStartedTime = serviceStartedTime;
	}

	/**
	 * @param serviceElapsedTime set ServiceElapsedTime
	 */
	public void setServiceElapsedTime(long serviceElapsedTime) {
		this.serviceElapsedTime = serviceElapsedTime;
	}

	/**
	 * @return applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @return serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @param applicationName set ApplicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * @param serviceName set ServiceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @param operationName set OperationName
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * @return endpointElapsedTime
	 */
	public long getEndpointElapsedTime() {
		return endpointElapsedTime;
	}

	/**
	 * @param endpointElapsedTime set EndpointElapsedTime
	 */
	public void setEndpointElapsedTime(long endpointElapsedTime) {
		this.endpointElapsedTime = endpointElapsedTime;
	}

	public boolean isBizDateCheckSkip() {
		return isBizDateCheckSkip;
	}

	public void setBizDateCheckSkip(boolean isBizDateCheckSkip) {
		this.isBizDateCheckSkip = isBizDateCheckSkip;
	}

	/**
	 * As with linkCallSeq, advancing the log call order takes a getLogCallSeq and setLogCallSeq
	 * pair, because the class has no increment method.
	 */
	public int getLogCallSeq() {
		return logCallSeq;
	}

	public void setLogCallSeq(int logCallSeq) {
		this.logCallSeq = logCallSeq;
	}

	public String getOrgnTrxCd() {
		return orgnTrxCd;
	}

	public long getOrgnTimeout() {
		return orgnTimeout;
	}

	public void setOrgnTrxCd(String orgnTrxCd) {
		this.orgnTrxCd = orgnTrxCd;
	}

	/**
	 * The timeout is stored without a unit or range check; zero is also the value on a fresh
	 * instance.
	 */
	public void setOrgnTimeout(long orgnTimeout) {
		this.orgnTimeout = orgnTimeout;
	}

	public int getOrgnLinkCallSeq() {
		return orgnLinkCallSeq;
	}

	public void setOrgnLinkCallSeq(int orgnLinkCallSeq) {
		this.orgnLinkCallSeq = orgnLinkCallSeq;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Starts with a newline, so this object's text begins on a new line wherever the string is
		// concatenated.
		builder.append("\nDefaultSystemCommonImpl [linkCallDepth=");
		builder.append(linkCallDepth);
		builder.append(", callerServiceName=");
		builder.append(callerServiceName);
		builder.append(", orgnLinkCallSeq=");
		builder.append(orgnLinkCallSeq);
		builder.append(", linkCallSeq=");
		builder.append(linkCallSeq);
		builder.append(", applicationName=");
		builder.append(applicationName);
		builder.append(", serviceName=");
		builder.append(serviceName);
		builder.append(", operationName=");
		builder.append(operationName);
		builder.append(", totTrxBlockFlag=");
		builder.append(totTrxBlockFlag);
		builder.append(", dwioSkipFlag=");
		builder.append(dwioSkipFlag);
		builder.append(", ilogSkipFlag=");
		builder.append(ilogSkipFlag);
		builder.append(", mtrxCntlChkFlag=");
		builder.append(mtrxCntlChkFlag);
		builder.append(", memLogFlag=");
		builder.append(", orgnGlobId=");
		builder.append(orgnGlobId);
		builder.append(", endpointStartedTime=");
		builder.append(endpointStartedTime);
		builder.append(", endpointElapsedTime=");
		builder.append(endpointElapsedTime);
		builder.append(", serviceStartedTime=");
		builder.append(serviceStartedTime);
		builder.append(", serviceElapsedTime=");
		builder.append(serviceElapsedTime);
		builder.append(", isBizDateCheckSkip=");
		builder.append(isBizDateCheckSkip);
		builder.append(", logCallSeq=");
		builder.append(logCallSeq);
		builder.append(", orgnTrxCd=");
		builder.append(orgnTrxCd);
		builder.append(", orgnTimeout=");
		builder.append(orgnTimeout);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * This clone does not call super.clone. The class does not implement Cloneable, so
	 * Object.clone would throw CloneNotSupportedException; a fresh instance is built with the
	 * no-argument constructor instead.
	 */
	@Override
    public DefaultSystemCommonImpl clone() {

		DefaultSystemCommonImpl inst = new DefaultSystemCommonImpl();

		// Primitive fields are copied by value, which makes the counters, flags and times in the
		// copy independent of the original.
		inst.linkCallDepth = this.linkCallDepth;
		inst.orgnLinkCallSeq = this.orgnLinkCallSeq;
		inst.linkCallSeq = this.linkCallSeq;
		// Null-checked because new String(null) would throw NullPointerException; a null source
		// stays null in the copy.
		inst.orgnGlobId = this.orgnGlobId == null ? null : new String(this.orgnGlobId);
		inst.totTrxBlockFlag = this.totTrxBlockFlag;
		inst.dwioSkipFlag = this.dwioSkipFlag;
		inst.ilogSkipFlag = this.ilogSkipFlag;
		inst.mtrxCntlChkFlag = this.mtrxCntlChkFlag;
		inst.callerServiceName = this.callerServiceName == null ? null : new String(this.callerServiceName);
		inst.endpointStartedTime = this.endpointStartedTime;
		inst.serviceStartedTime = this.serviceStartedTime;
		inst.serviceElapsedTime = this.serviceElapsedTime;
		inst.serviceName = this.serviceName == null ? null : new String(this.serviceName);
		inst.applicationName = this.applicationName == null ? null : new String(this.applicationName);
		inst.operationName = this.operationName == null ? null : new String(this.operationName);
		inst.endpointElapsedTime = this.endpointElapsedTime;
		inst.isBizDateCheckSkip = this.isBizDateCheckSkip;
		inst.logCallSeq = this.logCallSeq;
		// orgnTrxCd is copied by reference rather than rebuilt. Strings are immutable, so the
		// original cannot change the copy's value through it.
		inst.orgnTrxCd = this.orgnTrxCd;
		inst.orgnTimeout = this.orgnTimeout;

		// Every field has now been assigned, so the returned copy can be changed through its
		// setters without affecting this instance.
		return inst;
	}
}
