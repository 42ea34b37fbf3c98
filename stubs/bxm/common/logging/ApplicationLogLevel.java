/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.common.logging;

/**
 * 애플리케이션 로그 레벨. level() 값이 작을수록 상세하다.
 */
public enum ApplicationLogLevel {

	TRACE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4), FATAL(5);

	private final int level;

	private ApplicationLogLevel(int level) {
		this.level = level;
	}

	public int level() {
		return level;
	}
}
