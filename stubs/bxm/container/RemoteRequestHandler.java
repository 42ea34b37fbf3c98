/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 원격 서비스 요청 본문을 쓴다.
 */
public interface RemoteRequestHandler {

	void writeTo(OutputStream out) throws IOException;
}
