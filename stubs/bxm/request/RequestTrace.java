/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

import javax.sql.DataSource;

/**
 * 요청/응답 전문 이미지 기록.
 */
public interface RequestTrace {

	enum MessageType {
		FLD, CHAR, BIN, XML, SERIALIZED_OBJ, JSON, OBJ
	}

	boolean traceRequestMessage(DataSource datasource, ResolvedRequest request, byte[] message);

	boolean traceResponseMessage(DataSource datasource, ResolvedRequest request, ResolvedResponse response, byte[] message);
}
