/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.instance.context.control;

/**
 * 캐시를 가진 제어 파라미터.
 */
public interface CachedControlParameters {

	void clearCache();

	void clearCache(String trxCd, String serviceName, String operationName);
}
