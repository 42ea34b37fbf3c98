/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.root;

/**
 * OMM(전문 매핑 객체). 필드 이름으로 값을 읽고 쓴다.
 */
public interface IOmmObject {

	void set(String key, Object value);

	Object get(String key);
}
