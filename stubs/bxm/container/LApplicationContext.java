/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.container;

import bxm.request.ContextHeader;

import javax.sql.DataSource;

/**
 * 현재 실행 환경: 온라인/배치 구분, 컨테이너 데이터소스, 실행중인 서비스의 헤더.
 * 이 대역은 온라인 컨테이너만 띄운다.
 */
public abstract class LApplicationContext {

	private static final ThreadLocal<ContextHeader> currentHeader = new ThreadLocal<ContextHeader>();

	public static boolean isBatchContext() {
		return false;
	}

	public static String getSystemMode() {
		return ApplicationContainerLoader.getCurrentApplicationContainer().getSystemMode();
	}

	public static DataSource getContainerDataSource() {
		return ApplicationContainerLoader.getCurrentApplicationContainer().getDataSoruce();
	}

	public static ContextHeader getCurrentHeader() {
		return currentHeader.get();
	}

	static void setCurrentHeader(ContextHeader header) {
		if (header == null) {
			currentHeader.remove();
		} else {
			currentHeader.set(header);
		}
	}
}
