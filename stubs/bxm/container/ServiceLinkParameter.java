/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

/**
 * 서비스 연계 호출 정보.
 */
public class ServiceLinkParameter {

	public enum CallType {
		SYNC, ASYNC, ASYNC_WAIT
	}

	private final String trxCd;
	private final CallType callType;
	private final boolean linkTrx;

	public ServiceLinkParameter(String trxCd, CallType callType, boolean linkTrx) {
		this.trxCd = trxCd;
		this.callType = callType;
		this.linkTrx = linkTrx;
	}

	public String getTrxCd() {
		return trxCd;
	}

	public CallType getCallType() {
		return callType;
	}

	/** 연동거래 제어(LINK_TRX_TYPE_CD)로 시작된 호출이면 true */
	public boolean isLinkTrx() {
		return linkTrx;
	}
}
