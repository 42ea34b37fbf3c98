/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request.support;

/**
 * OMM 필드의 형식 정보.
 */
public interface IOmmFieldType {

	/** 필드 이름 */
	String getName();

	/** 필드(또는 List 원소)의 클래스 이름 */
	String getComponentType();
}
