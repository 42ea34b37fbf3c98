/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.util;

/**
 * 인자 검증. Spring의 Assert에 위임한다.
 */
public abstract class Assert extends org.springframework.util.Assert {
}
