/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common;

/**
 * 서비스 실행 추적 컨텍스트.
 */
public interface Context {

	String getGUID();

	String getNodeName();

	String getServiceName();

	String getSystemMode();

	long getStartedTime();

	long getElapsedTime();

	long getOperationStartedTime();

	long getOperationElapsedTime();

	String getApplicationName();

	String getServiceOperationName();

	String getContainerName();

	String getContextName();

	/** 서비스가 실행될 때의 로그 레벨 (log4j 레벨 이름) */
	String getLoggingLevel();

	String getUserId();

	String getRemoteAddr();

	String getDomainId();

	/** 연계 호출 순번 (최초 서비스 0, 연계될 때마다 1 증가) */
	int getServiceLinkSequence();

	/** 진행 상태 (STATUS_* 값) 와 그 설명 */
	int getCurrentStatus();

	String getCurrentStatusDescription();

	/** 끝난 시각 (끝나기 전에는 0) */
	long getTerminatedTime();

	/** 강제 종료 제한 시간 (밀리초, 0 은 제한 없음) */
	long getForcedTimeout();

	/** 구간별 누적 시간 (밀리초): 데이터 접근, 룰, 대외 인터페이스, 빈 생성, CPU */
	long getDataAccessTime();

	long getRuleAccessTime();

	long getInterfaceTime();

	long getBeanfactoryAccessTime();

	long getCpuElapsedTime();
}
