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
}
