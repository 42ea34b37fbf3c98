package bxm.dft.context;

import bxm.container.LApplicationContext;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.context.control.DefaultControlParameters;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.request.ContextHeader;

/**
 * 현재 실행중인 서비스의 헤더와 서비스 제어 파라미터, 서버 구분 조회
 *
 * @ClassName DefaultApplicationContext
 */
public abstract class DefaultApplicationContext {

	/** 테스트 서버의 system-mode */
	public static final String TEST_SYSTEM_MODE = "TST";

	/**
	 * 현재 실행중인 서비스의 시스템 헤더. 서비스 실행 중이 아니면 null.
	 */
	public static ContextHeader getCurrentSystemHeader() {
		return LApplicationContext.getCurrentHeader();
	}

	/**
	 * 현재 실행중인 서비스 헤더의 BXM_SVC_PARAM. 없으면 null.
	 */
	public static DefaultControlParameters getBxmSvcParam() {
		ContextHeader header = getCurrentSystemHeader();
		if (header == null) {
			return null;
		}
		return (DefaultControlParameters) header.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
	}

	/**
	 * system-mode가 테스트 서버(TST)이면 true.
	 */
	public static boolean isTestServer() {
		return TEST_SYSTEM_MODE.equals(DefaultSystemUtils.getSystemMode());
	}
}
