/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.transaction.support;

/**
 * 트랜잭션 상태. Spring 의 TransactionSynchronizationManager 에 위임한다.
 */
public abstract class TransactionSynchronizationManager {

	public static boolean isActualTransactionActive() {
		return org.springframework.transaction.support.TransactionSynchronizationManager.isActualTransactionActive();
	}

	/** 트랜잭션 상태를 가진 관리자 클래스 (로그용) */
	public static Class<?> getCurrentTransactionManagerClass() {
		return org.springframework.transaction.support.TransactionSynchronizationManager.class;
	}
}
