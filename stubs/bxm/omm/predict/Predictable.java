/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.predict;

/**
 * 고정길이(FLD) 전문으로 만들었을 때의 바이트 길이를 미리 계산한다.
 */
public interface Predictable {

	long predictMessageLength();
}
