package bxm.dft.service.processor;

import bxm.common.util.DateUtils;
import bxm.common.util.StringUtils;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.util.DefaultAssert;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultMtrxControlParameterImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.defs.MessageDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.instance.context.control.ControlParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServiceControl {

	private static Logger logger = LoggerFactory.getLogger(DefaultServiceControl.class);
	private static final String EXCEPTION_TRX_CODE = "";

	/**
	 * 
	 * @param sheader
	 * @param datasource
	 * @param controlParameters
	 */
	public static void processServiceControl(DefaultSystemHeader sheader, DataSource datasource,
			ControlParameters controlParameters) {

		// 서비스 Matrix 컨트롤
		controlByMtrxCtrlParam(sheader, datasource, false);
		// 서비스 컨트롤
		controlByServiceParam(sheader, controlParameters);
	}

	/**
	 * 서비스 Matrix 컨트롤
	 * 
	 * @param sheader
	 * @param datasource
	 * @param isCalledFromEndpoint
	 */
	public static void controlByMtrxCtrlParam(DefaultSystemHeader sheader, DataSource datasource,
			boolean isCalledFromEndpoint) {

		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		DefaultMtrxControlParameterImpl mtrxCtrlParam = null;
		// 데이터 컨테이너에 있는지 확인
		mtrxCtrlParam = (DefaultMtrxControlParameterImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);

		if (mtrxCtrlParam == null) {
			mtrxCtrlParam = DefaultMtrxControlParameterImpl.loadMtrxCntlParameter(datasource, sheader);
			sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, mtrxCtrlParam);
		}
		DefaultMtrxControlParameterImpl.setDataContainer(sheader, mtrxCtrlParam);

		// Service Control Parameter
		DefaultControlParametersImpl controlParam = (DefaultControlParametersImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		String recvSvcC = sheader.getTransactionCode();
		if (!isCalledFromEndpoint) {
			recvSvcC = controlParam.getTrxCd();
		}
		
		// ALL Transaction Control
		if (mtrxCtrlParam.isAllTrxCntlYn() && !EXCEPTION_TRX_CODE.equals(recvSvcC)) {
			throw new DefaultRuntimeException("BXME40100", new Object[] { recvSvcC },
					new Object[] { recvSvcC, mtrxCtrlParam.isAllTrxCntlYn() });
		}

		// Date Change Transaction Control
		if (mtrxCtrlParam.isDtchgTrxCntlYn()){
			if (controlParam != null && controlParam.isDtchgCtrlSkipYn()){
				logger.debug("Date Change Transaction Control is skiped. BXM_TRX_INFO.dtchgCtrlSkipYn [{}]", controlParam.isDtchgCtrlSkipYn());
			} else {
				throw new DefaultRuntimeException("BXME40133", new Object[] { recvSvcC },
						new Object[] { recvSvcC, mtrxCtrlParam.isDtchgTrxCntlYn() });
			}
		}
		
		return;
	}

	/**
	 * 서비스 컨트롤
	 * 
	 * @param sheader
	 * @param controlParammeter
	 */
	public static void controlByServiceParam(DefaultSystemHeader sheader, ControlParameters controlParammeter) {

		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		DefaultControlParametersImpl cntlParam = (DefaultControlParametersImpl) controlParammeter;

		DefaultAssert.notNull(systemCommon);
		DefaultAssert.notNull(cntlParam);

		String sysCurDate;
		if (StringUtils.hasText(cntlParam.getTrxCtrlCd()) && StringUtils.isDigit(cntlParam.getTrxCtrlCd())) {
			switch (Integer.parseInt(cntlParam.getTrxCtrlCd())) {
			case 0:
				break;
			case 1:
				throw new DefaultRuntimeException("BXME40102", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 2:
				throw new DefaultRuntimeException("BXME40103", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 3:
				throw new DefaultRuntimeException("BXME40104", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 4:
				throw new DefaultRuntimeException("BXME40105", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 5:
				throw new DefaultRuntimeException("BXME40106", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 6:
				throw new DefaultRuntimeException("BXME40107", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 7:
				throw new DefaultRuntimeException("BXME40134", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd() });
				
			case 8:
				long curTime = System.currentTimeMillis();
				Date curDateTime = new Date(curTime);
				SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss"); // 작업기준시각
				String sysCurIlsi = simpledateformat.format(curDateTime);
				if (StringUtils.isDigit(cntlParam.getTrxCtrlStartDttm()) && StringUtils.isDigit(cntlParam.getTrxCtrlEndDttm())) {
					if (DateUtils.isBetweenDateTime(sysCurIlsi, cntlParam.getTrxCtrlStartDttm(), cntlParam.getTrxCtrlEndDttm())) {
						throw new DefaultRuntimeException("BXME40135", new Object[] { cntlParam.getTrxCd() },
								new Object[] { cntlParam.getTrxCtrlCd(), cntlParam.getTrxCd(), sysCurIlsi, cntlParam.getTrxCtrlStartDttm(), cntlParam.getTrxCtrlEndDttm() });
					}
				} else {
					logger.debug("Transaction Control will be skipped. invalid date : trxCtrlStartDttm [{}], trxCtrlEndDttm [{}]",
							cntlParam.getTrxCtrlStartDttm(), cntlParam.getTrxCtrlEndDttm());
				}
				break;
				
			default:
				logger.debug("Transaction control will be skipped. invalid code value : trxCtrlCd [{}]", cntlParam.getTrxCtrlCd());
				break;
			}
		}

		// 일일서비스 중단시간 Control
		if (StringUtils.isDigit(cntlParam.getDaySuspStartTime()) && StringUtils.isDigit(cntlParam.getDaySuspEndTime())) {
			
			long curTime = System.currentTimeMillis();
			Date curDateTime = new Date(curTime);
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss"); // 작업기준시각
			String sysCurIlsi = simpledateformat.format(curDateTime);
			
			simpledateformat = new SimpleDateFormat("yyyyMMdd"); // 작업기준일자
			sysCurDate = simpledateformat.format(curDateTime);
			
			if (DateUtils.isBetweenDateTime(sysCurIlsi, sysCurDate + cntlParam.getDaySuspStartTime(), sysCurDate + cntlParam.getDaySuspEndTime())) {
				throw new DefaultRuntimeException("BXME40108", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getDaySuspStartTime(), cntlParam.getDaySuspEndTime() });
			}
		}

		// 채널 Control
		if ("1".equals(cntlParam.getChlCtrlListTypeCd())) {
			if (!isInChList(sheader.getChlType(), cntlParam.getChlCtrlList(), MessageDefinitions.LEN_CHL_TYPE)) {
				throw new DefaultRuntimeException("BXME40113", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getChlType(), cntlParam.getChlCtrlList() });
			}
		} else if ("2".equals(cntlParam.getChlCtrlListTypeCd())) {
			if (isInChList(sheader.getChlType(), cntlParam.getChlCtrlList(), MessageDefinitions.LEN_CHL_TYPE)) {
				throw new DefaultRuntimeException("BXME40113", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getChlType(), cntlParam.getChlCtrlList() });
			}
		}

		// 사용자 Control (사용자 ID 길이 8)
		if ("1".equals(cntlParam.getUserCtrlListTypeCd())) {
			logger.debug("header userid : {}, userctllist : {}, lenuserid : {}", sheader.getUserId(),
					cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID);
			logger.debug("isInList : {}",
					isInList(sheader.getUserId(), cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID));
			if (!isInList(sheader.getUserId(), cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID)) {
				throw new DefaultRuntimeException("BXME40138", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getUserId(), cntlParam.getUserCtrlList() });
			}
		} else if ("2".equals(cntlParam.getUserCtrlListTypeCd())) {
			logger.debug("header userid : {}, userctllist : {}, lenuserid : {}", sheader.getUserId(),
					cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID);
			logger.debug("isInList : {}",
					isInList(sheader.getUserId(), cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID));
			if (isInList(sheader.getUserId(), cntlParam.getUserCtrlList(), MessageDefinitions.LEN_USER_ID)) {
				throw new DefaultRuntimeException("BXME40139", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getUserId(), cntlParam.getUserCtrlList() });
			}
		}

		// 거래점 Control (거래점번호 길이 4)
		 if ("1".equals(cntlParam.getBranchCtrlListTypeCd())) {
			 if (!isInList(sheader.getTrxBranchNo(), cntlParam.getBranchCtrlList(), MessageDefinitions.LEN_TRX_BRANCH_NO)) {
				 throw new DefaultRuntimeException("BXME40501", new Object[] { cntlParam.getTrxCd() },
						 new Object[] { cntlParam.getTrxCd(), sheader.getTrxBranchNo(), cntlParam.getBranchCtrlList() });
			 }
		 } else if ("2".equals(cntlParam.getBranchCtrlListTypeCd())) {
			 if (isInList(sheader.getTrxBranchNo(), cntlParam.getBranchCtrlList(), MessageDefinitions.LEN_TRX_BRANCH_NO)) {
				 throw new DefaultRuntimeException("BXME40502", new Object[] { cntlParam.getTrxCd() },
						 new Object[] { cntlParam.getTrxCd(), sheader.getTrxBranchNo(), cntlParam.getBranchCtrlList() });
			 }
		 }
		
		// IP 주소 Control
		if ("1".equals(cntlParam.getIpCtrlListTypeCd())) {
			if (!isInIpList(sheader.getClientIp(), cntlParam.getIpCtrlList())) {
				throw new DefaultRuntimeException("BXME40503", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getClientIp(), cntlParam.getIpCtrlList() });
			}
		} else if ("2".equals(cntlParam.getIpCtrlListTypeCd())) {
			if (isInIpList(sheader.getClientIp(), cntlParam.getIpCtrlList())) {
				throw new DefaultRuntimeException("BXME40504", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getClientIp(), cntlParam.getIpCtrlList() });
			}
		}

		// Eday 거래 여부 Control
		if ("Y".equals(sheader.getEdayYn())) {
			if (!cntlParam.isEdayTrxUseYn()) {
				throw new DefaultRuntimeException("BXME40115", new Object[] { cntlParam.getTrxCd() },
						new Object[] { cntlParam.getTrxCd(), sheader.getEdayYn(), cntlParam.isEdayTrxUseYn() });
			}
		}

		// 연계호출 여부 Control
		if (!cntlParam.isLinkTrxUseYn() && systemCommon.getLinkCallDepth() > 0) {
			throw new DefaultRuntimeException("BXME41139", new Object[] { cntlParam.getTrxCd() }, new Object[] {
					cntlParam.getTrxCd(), systemCommon.getLinkCallDepth(), cntlParam.isLinkTrxUseYn() });
		}

	}

	/**
	 * 채널제어 문자열 확인
	 * 
	 * @param code
	 * @param codeList
	 * @param codeLen
	 * @return
	 */
	private static boolean isInChList(String code, String codeList, int codeLen) {

		String token;
		boolean isMatching = false;
		String delimeters = ",| \u0000\t\n"; // , | 스페이스 | 컨트롤 0 | Tab | 엔터
		if ((codeList.length() >= 2) && codeList.startsWith("AL")) {
			return true;
		}

		StringTokenizer st = new StringTokenizer(codeList, delimeters);

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.length() == codeLen) {
				if (token.charAt(1) == '*') {
					if (token.charAt(0) == code.charAt(0)) {
						isMatching = true;
						break;
					}
				} else if (token.equals(code)) {
					isMatching = true;
					break;
				}
			}
		}
		return isMatching;
	}

	/**
	 * IP주소 확인
	 * 
	 * @param ip
	 * @param ipList
	 * @return
	 */
	private static boolean isInIpList(String ip, String ipList) {

		String delimeters = ",| \u0000\t\n"; // , | 스페이스 | 컨트롤 0 | Tab | 엔터
		String[] ipParts = null;
		String[] ipListElementParts = null;
		String ipListElement = null;

		// ALL 이면 전체 허용
		if ((ipList.length() >= 3) && ipList.startsWith("ALL")) {
			return true;
		}

		ipParts = ip.split("\\.");
		if (ipParts.length != 4) {
			return false;
		}

		StringTokenizer st = new StringTokenizer(ipList, delimeters);

		while (st.hasMoreTokens()) {
			ipListElement = st.nextToken();
			ipListElementParts = ipListElement.split("\\."); // . 문자열
																// split해버리면
																// [192 168 1 *]
			if (ipListElementParts.length != 4) {
				continue;
			}

			if ("*".equals(ipListElementParts[3])) { // IP 끝이 * 인 경우
				if (ipParts[0].equals(ipListElementParts[0]) && ipParts[1].equals(ipListElementParts[1])
						&& ipParts[2].equals(ipListElementParts[2])) {
					return true;
				}
			} else {
				if (ipParts[0].equals(ipListElementParts[0]) && ipParts[1].equals(ipListElementParts[1])
						&& ipParts[2].equals(ipListElementParts[2]) && ipParts[3].equals(ipListElementParts[3])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 리스트 확인
	 */
	private static boolean isInList(String code, String codeList, int codeLen) {

		String token;
		boolean isMatching = false;
		String delimeters = ",| \u0000\t\n"; // , | 스페이스 | 컨트롤 0 | Tab | 엔터
		if ((codeList.length() >= 3) && codeList.startsWith("ALL")) {
			return true;
		}

		StringTokenizer st = new StringTokenizer(codeList, delimeters);

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.length() == codeLen && token.equals(code)) {
				isMatching = true;
				break;
			}
		}
		return isMatching;
	}

	private static boolean isInList(int code, String codeList, int codeLen) {

		String token;
		boolean isMatching = false;
		String delimeters = ",| \u0000\t\n"; // , | 스페이스 | 컨트롤 0 | Tab | 엔터
		if ((codeList.length() >= 3) && codeList.startsWith("ALL")) {
			return true;
		}

		StringTokenizer st = new StringTokenizer(codeList, delimeters);

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.length() != codeLen) {
				continue;
			}

			int iToken = Integer.parseInt(token);

			if (code == iToken) {
				isMatching = true;
				break;
			}
		}
		return isMatching;
	}

	/**
	 * 업무일자 확인 처리
	 * 
	 * @param sheader
	 */
	public static void controlByBusinessDate(DefaultSystemHeader sheader) {

		DefaultSystemCommonImpl systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
		DefaultControlParametersImpl cntlParam = (DefaultControlParametersImpl) sheader.getDataContainer()
				.get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		BusinessDate bizDate = (BusinessDate) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE);
		
		String errMsg = null;

		if (bizDate.isHoliday() && cntlParam.isHdayTrxUseYn() == false) {
			throw new DefaultRuntimeException("BXME40122", new Object[] { cntlParam.getTrxCd() },
					new Object[] { cntlParam.getTrxCd(), bizDate.isHoliday(), cntlParam.isHdayTrxUseYn() });
		}

	}
}
