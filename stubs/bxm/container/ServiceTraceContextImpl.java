/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.app.Application;
import bxm.common.Context;
import bxm.omm.root.IOmmObject;
import bxm.request.ContextHeader;
import bxm.request.EnableDomainContextHeader;
import bxm.service.ServiceOperation;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * 서비스 실행 추적 컨텍스트. 시간은 끝나기 전에는 현재까지 경과한 시간을 돌려준다.
 * 데이터 접근 시간은 애플리케이션 데이터소스 호출에서, 빈 생성 시간은 컨테이너의 인스턴스 생성에서,
 * CPU 시간은 서비스를 실행하는 스레드의 CPU 시간으로 잰다.
 */
public class ServiceTraceContextImpl implements Context {

	public static final int STATUS_CREATED = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_OPERATION_ENDED = 2;
	public static final int STATUS_TERMINATED = 3;

	private static final String[] STATUS_DESCRIPTIONS = { "created", "operation is running", "operation is ended", "terminated" };

	private static final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

	private String guid;
	private final String nodeName;
	private final String serviceName;
	private final String systemMode;
	private final long startedTime = System.currentTimeMillis();
	private long endedTime;
	private long operationStartedTime;
	private long operationEndedTime;
	private boolean beforeImageLogging;
	private String applicationName;
	private String operationName;
	private String containerName;
	private String contextName;
	private String loggingLevel;
	private String userId;
	private String remoteAddr;
	private String domainId;
	private int serviceLinkSequence;
	private int status = STATUS_CREATED;
	private long dataAccessNanos;
	private long beanfactoryAccessNanos;
	private long cpuStartedNanos = -1;
	private long cpuElapsedNanos = -1;

	/**
	 * @param callerContext 연계 호출이면 호출한 서비스의 컨텍스트, 아니면 null
	 */
	public ServiceTraceContextImpl(String guid, String nodeName, String serviceName, String systemMode, Context callerContext) {
		this.guid = guid;
		this.nodeName = nodeName;
		this.serviceName = serviceName;
		this.systemMode = systemMode;
		this.serviceLinkSequence = callerContext == null ? 0 : callerContext.getServiceLinkSequence() + 1;
	}

	public String getGUID() {
		return guid;
	}

	public void setGUID(String guid) {
		this.guid = guid;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getSystemMode() {
		return systemMode;
	}

	public void setBeforeImageLogging(boolean beforeImageLogging) {
		this.beforeImageLogging = beforeImageLogging;
	}

	public long getStartedTime() {
		return startedTime;
	}

	public long getElapsedTime() {
		return (endedTime > 0 ? endedTime : System.currentTimeMillis()) - startedTime;
	}

	public long getOperationStartedTime() {
		return operationStartedTime;
	}

	public long getOperationElapsedTime() {
		return operationStartedTime == 0 ? 0 : (operationEndedTime > 0 ? operationEndedTime : System.currentTimeMillis()) - operationStartedTime;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getServiceOperationName() {
		return operationName;
	}

	public String getContainerName() {
		return containerName;
	}

	public String getContextName() {
		return contextName;
	}

	public String getLoggingLevel() {
		return loggingLevel;
	}

	public String getUserId() {
		return userId;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getDomainId() {
		return domainId;
	}

	public int getServiceLinkSequence() {
		return serviceLinkSequence;
	}

	public int getCurrentStatus() {
		return status;
	}

	public String getCurrentStatusDescription() {
		return STATUS_DESCRIPTIONS[status];
	}

	public long getTerminatedTime() {
		return endedTime;
	}

	/** 이 대역은 서비스를 강제로 끝내지 않는다. */
	public long getForcedTimeout() {
		return 0;
	}

	public long getDataAccessTime() {
		return dataAccessNanos / 1000000L;
	}

	/** 이 대역에는 룰 엔진이 없다. */
	public long getRuleAccessTime() {
		return 0;
	}

	/** 이 대역은 대외 인터페이스 시간을 따로 재지 않는다. */
	public long getInterfaceTime() {
		return 0;
	}

	public long getBeanfactoryAccessTime() {
		return beanfactoryAccessNanos / 1000000L;
	}

	public long getCpuElapsedTime() {
		if (cpuStartedNanos < 0) {
			return 0;
		}
		return (cpuElapsedNanos >= 0 ? cpuElapsedNanos : threadBean.getCurrentThreadCpuTime() - cpuStartedNanos) / 1000000L;
	}

	/**
	 * 실행을 시작한다: 실행 스레드에서 애플리케이션, 오퍼레이션, 헤더의 값을 담고 CPU 시간을 재기 시작한다.
	 */
	void begin(ApplicationContainer container, Application application, ServiceOperation operation, ContextHeader header) {
		applicationName = application.getApplicationName();
		operationName = operation.getOperationName();
		containerName = container.getContainerName();
		contextName = container.getContextName();
		loggingLevel = org.apache.log4j.Logger.getLogger(operation.getBeanClass()).getEffectiveLevel().toString();
		if (header instanceof IOmmObject) {
			userId = (String) ((IOmmObject) header).get("userId");
			remoteAddr = (String) ((IOmmObject) header).get("clientIp");
		}
		if (header instanceof EnableDomainContextHeader) {
			domainId = ((EnableDomainContextHeader) header).getDomainId();
		}
		if (threadBean.isCurrentThreadCpuTimeSupported()) {
			cpuStartedNanos = threadBean.getCurrentThreadCpuTime();
		}
	}

	void addDataAccessTime(long nanos) {
		dataAccessNanos += nanos;
	}

	void addBeanfactoryAccessTime(long nanos) {
		beanfactoryAccessNanos += nanos;
	}

	void startOperation() {
		operationStartedTime = System.currentTimeMillis();
		status = STATUS_RUNNING;
	}

	void endOperation() {
		operationEndedTime = System.currentTimeMillis();
		status = STATUS_OPERATION_ENDED;
	}

	void end() {
		endedTime = System.currentTimeMillis();
		if (cpuStartedNanos >= 0) {
			cpuElapsedNanos = threadBean.getCurrentThreadCpuTime() - cpuStartedNanos;
		}
		status = STATUS_TERMINATED;
	}
}
