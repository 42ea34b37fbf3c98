/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 거래코드로 서비스를 실행하는 실행기의 기반 클래스. 실행은 GenericServiceExecutor 가 한다.
 */
public abstract class TransactionCodeServiceExecutor {

	protected TransactionCodeServiceExecutor() {
	}
}
