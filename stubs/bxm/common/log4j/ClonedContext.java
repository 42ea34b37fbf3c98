/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.log4j;

import java.io.Serializable;

/**
 * 로그를 남긴 시점의 서비스 컨텍스트 사본. log4j MDC 에 담겨 로그 이벤트와 함께 넘어간다.
 */
public class ClonedContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String guid;
	private final String applicationName;
	private final String serviceName;
	private final String serviceOperationName;
	private final String loggingLevel;
	private final String userId;
	private final String remoteAddr;
	private final int currentStatus;
	private final String currentStatusDescription;
	private final long startedTime;
	private final long elapsedTime;
	private final long terminatedTime;
	private final long operationStartedTime;
	private final long operationElapsedTime;
	private final long forcedTimeout;
	private final String nodeName;
	private final String containerName;
	private final String contextName;
	private final String systemMode;
	private final long dataAccessTime;
	private final long ruleAccessTime;
	private final long interfaceTime;
	private final long beanfactoryAccessTime;
	private long nanoTime;
	private int serviceLinkSequence;
	private String domainId;

	public ClonedContext(String guid, String applicationName, String serviceName, String serviceOperationName, String loggingLevel,
			String userId, String remoteAddr, int currentStatus, String currentStatusDescription, long startedTime, long elapsedTime,
			long terminatedTime, long operationStartedTime, long operationElapsedTime, long forcedTimeout, String nodeName,
			String containerName, String contextName, String systemMode, long dataAccessTime, long ruleAccessTime, long interfaceTime,
			long beanfactoryAccessTime) {
		this.guid = guid;
		this.applicationName = applicationName;
		this.serviceName = serviceName;
		this.serviceOperationName = serviceOperationName;
		this.loggingLevel = loggingLevel;
		this.userId = userId;
		this.remoteAddr = remoteAddr;
		this.currentStatus = currentStatus;
		this.currentStatusDescription = currentStatusDescription;
		this.startedTime = startedTime;
		this.elapsedTime = elapsedTime;
		this.terminatedTime = terminatedTime;
		this.operationStartedTime = operationStartedTime;
		this.operationElapsedTime = operationElapsedTime;
		this.forcedTimeout = forcedTimeout;
		this.nodeName = nodeName;
		this.containerName = containerName;
		this.contextName = contextName;
		this.systemMode = systemMode;
		this.dataAccessTime = dataAccessTime;
		this.ruleAccessTime = ruleAccessTime;
		this.interfaceTime = interfaceTime;
		this.beanfactoryAccessTime = beanfactoryAccessTime;
	}

	public String getGUID() {
		return guid;
	}

	public long getNanoTime() {
		return nanoTime;
	}

	public void setNanoTime(long nanoTime) {
		this.nanoTime = nanoTime;
	}

	public int getServiceLinkSequence() {
		return serviceLinkSequence;
	}

	public void setServiceLinkSequence(int serviceLinkSequence) {
		this.serviceLinkSequence = serviceLinkSequence;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/** 레이아웃의 %X{bxm} 이 찍는 값 */
	@Override
	public String toString() {
		return guid + "|" + serviceLinkSequence + "|" + applicationName + "." + serviceName + "." + serviceOperationName;
	}
}
