/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ResponseHandler;

/**
 * 원격 서비스 응답을 읽는다: HTTP 응답(handleResponse) 또는 응답 본문 스트림(receiveFrom).
 */
public interface RemoteResponseHandler<T> extends ResponseHandler<T> {

	T receiveFrom(InputStream in) throws IOException;
}
