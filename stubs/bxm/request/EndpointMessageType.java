/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 엔드포인트가 받는 전문 유형.
 */
public enum EndpointMessageType {
	FLD, JSON, XML, BINARY, SERIALIZED_OBJ, OBJ
}
