/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.common.Context;

/**
 * 서비스 실행 추적 컨텍스트. 시간은 끝나기 전에는 현재까지 경과한 시간을 돌려준다.
 */
public class ServiceTraceContextImpl implements Context {

	private String guid;
	private final String nodeName;
	private final String serviceName;
	private final String systemMode;
	private final long startedTime = System.currentTimeMillis();
	private long endedTime;
	private long operationStartedTime;
	private long operationEndedTime;
	private boolean beforeImageLogging;

	public ServiceTraceContextImpl(String guid, String nodeName, String serviceName, String systemMode) {
		this.guid = guid;
		this.nodeName = nodeName;
		this.serviceName = serviceName;
		this.systemMode = systemMode;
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

	void startOperation() {
		operationStartedTime = System.currentTimeMillis();
	}

	void endOperation() {
		operationEndedTime = System.currentTimeMillis();
	}

	void end() {
		endedTime = System.currentTimeMillis();
	}
}
