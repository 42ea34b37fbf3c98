package bxm.example.service;

import bxm.common.util.StringUtils;
import bxm.container.RemoteBusinessException;
import bxm.dft.app.DefaultApplicationException;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.inf.InterfaceCfg;
import bxm.dft.util.DefaultInfUtils;

import java.net.URL;
import java.net.URLEncoder;

/**
 * 예제 서비스: 원격 직원 조회 (거래코드 SSMP1004A00100)
 * <br>
 * 입력을 원격 BXM 서버(설정 bxm.example.remote.url, 기본은 이 서버)의 직원 조회 거래에
 * 고정길이 전문으로 보내고 그 출력을 돌려준다.
 */
public class SSMP1004A {

	/** 원격 서버 주소 설정 */
	public static final String REMOTE_URL_CONFIG = "bxm.example.remote.url";

	/**
	 * 원격 거래의 출력을 돌려준다. 원격 오류는 그 응답 메시지를 상세 메시지로 하는 BXME30000 이 된다.
	 */
	public SSMP1001AOut ssmp1004a001(SSMP1004AIn in) throws Exception {
		SSMP1001AIn calleeIn = new SSMP1001AIn();
		calleeIn.setFeduEmpNo(in.getFeduEmpNo());
		InterfaceCfg cfg = new InterfaceCfg();
		// A null or blank callee code falls back to the default transaction. A given code has its
		// surrounding spaces trimmed.
		cfg.setTrxCd(StringUtils.hasText(in.getCalleeTrxCd()) ? in.getCalleeTrxCd().trim() : "SSMP1001A00100");
		// The code is URL-encoded so it stays one path segment. With a base ending in "/",
		// "SSMP1001A00100.fld" is appended to it; otherwise it replaces the base's last segment.
		URL url = new URL(new URL(DefaultConfig.get(REMOTE_URL_CONFIG)), URLEncoder.encode(cfg.getTrxCd(), "UTF-8") + ".fld");
		try {
			return DefaultInfUtils.executeRemoteService(url, calleeIn, cfg, SSMP1001AOut.class, "UTF-8");
		} catch (RemoteBusinessException e) {
			// The cause's message is preferred because it carries the remote response text.
			String detail = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
			throw new DefaultApplicationException("BXME30000", null, new Object[] { detail.trim() }, e);
		}
	}
}
