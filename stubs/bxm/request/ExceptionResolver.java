/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 예외를 헤더의 응답 메시지로 바꾼다.
 */
public interface ExceptionResolver {

	void resolveExceptionMessages(ContextHeader header, Throwable th);
}
