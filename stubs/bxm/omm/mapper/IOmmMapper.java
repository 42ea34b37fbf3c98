/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.mapper;

/**
 * 한 OMM 객체의 값을 다른 OMM 객체로 옮긴다.
 */
public interface IOmmMapper<S, T> {

	T map(S source, T target);
}
