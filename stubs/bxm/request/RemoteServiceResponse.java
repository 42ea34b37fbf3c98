/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.request;

/**
 * 원격 서비스 응답: 응답 헤더, 응답 데이터, 처리 중 예외.
 */
public class RemoteServiceResponse<S> {

	private ContextHeader responseHeader;
	private S responseItem;
	private Throwable throwable;

	public ContextHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ContextHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public S getResponseItem() {
		return responseItem;
	}

	public void setResponseItem(S responseItem) {
		this.responseItem = responseItem;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
