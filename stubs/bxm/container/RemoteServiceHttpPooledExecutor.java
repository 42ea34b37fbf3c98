/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.omm.marshaller.IBxmMarshaller;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 원격 BXM 서버의 서비스 URL 로 요청 전문을 HTTP POST 하고 응답을 처리기에 넘긴다 (연결 풀 사용).
 *
 * @param <H> 시스템 헤더 타입
 */
public class RemoteServiceHttpPooledExecutor<H> {

	private final URL serviceUrl;
	private final PoolingHttpClientConnectionManager connectionManager;
	private final CloseableHttpClient client;

	/**
	 * @param serviceUrl 원격 서비스 URL
	 * @param marshaller 전문 변환기 (요청/응답 처리기가 쓴다)
	 * @param maxConnections 최대 연결 수, 0 이하면 연결 풀 기본값
	 */
	public RemoteServiceHttpPooledExecutor(URL serviceUrl, IBxmMarshaller marshaller, int maxConnections) {
		this.serviceUrl = serviceUrl;
		this.connectionManager = new PoolingHttpClientConnectionManager();
		if (maxConnections > 0) {
			connectionManager.setMaxTotal(maxConnections);
			connectionManager.setDefaultMaxPerRoute(maxConnections);
		}
		this.client = HttpClients.custom().setConnectionManager(connectionManager).build();
	}

	/**
	 * 요청 처리기가 쓴 본문을 POST 하고, HTTP 응답을 응답 처리기에 넘겨 그 결과를 돌려준다.
	 */
	public <S> S execute(final RemoteRequestHandler requestHandler, RemoteResponseHandler<S> responseHandler) throws IOException {
		HttpPost post;
		try {
			post = new HttpPost(serviceUrl.toURI());
		} catch (URISyntaxException e) {
			throw new IOException("invalid service url " + serviceUrl, e);
		}
		post.setEntity(new EntityTemplate(new ContentProducer() {
			public void writeTo(OutputStream out) throws IOException {
				requestHandler.writeTo(out);
			}
		}));
		return client.execute(post, responseHandler);
	}

	/** 연결 풀을 닫는다. */
	public void shutdown() {
		try {
			client.close();
		} catch (IOException ignore) {
		}
		connectionManager.shutdown();
	}
}
