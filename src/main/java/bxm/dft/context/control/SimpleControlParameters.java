/*
 * Loads the control settings of one application/service/operation triple from the BXM_TRX_INFO
 * table and keeps them in a static map that every instance shares, keyed by the three names joined
 * with dots. loadControlParameters fills the calling instance in one of two ways: on a cache hit
 * it copies the cached instance's fields; on a miss it sets defaults, overwrites them from the
 * first matching row, compiles the IP patterns and caches the instance itself. The two
 * getAppliedLogLevel methods then use those fields to choose between the normal log level and the
 * override level set by IP or by branch and terminal. Eight interface methods throw
 * UnsupportedOperationException and two return null; the rest are field accessors and value-based
 * equals, hashCode and toString.
 */
package bxm.dft.context.control;

import bxm.common.logging.ApplicationLogLevel;
import bxm.common.util.Assert;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultSystemHeader;
import bxm.instance.context.control.CachedControlParameters;
import bxm.instance.context.control.ControlParameters;
import bxm.request.ContextHeader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>
 * 테이블에서 서비스 정보를 조회하는 CachedControlParameters 인터페이스 구현체입니다.
 * </P>
 */
public class SimpleControlParameters implements CachedControlParameters, ControlParameters {
	
	/** logger */
	private Logger logger = LoggerFactory.getLogger(SimpleControlParameters.class);
	/** 현재 시간 포멧 */
	private ThreadSafeSimpleDateFormat dForm = new ThreadSafeSimpleDateFormat("yyyyMMddHHmm");
	
	/** 전문제어 파라미터 캐시 */
	private static Map<String, SimpleControlParameters> cachedControlParameters = Collections.synchronizedMap(new HashMap<String, SimpleControlParameters>());
	
	// 전문제어정보 조회 쿼리
	private static final String LOAD_CONTROL_PARAMS_SQL =
				" SELECT TRX_CD, BXM_APP_ID, SVC_NM, OP_NM, TRX_NM, FRCD_TRAN_YN, FRCD_TIMEOUT_MILLS, OUTPUT_MSG_MAX_LEN " +
				" , LOG_LV_NM" +
				" , CASE WHEN LOGF_TYPE_CD IS NULL THEN '0' ELSE LOGF_TYPE_CD END AS LOGF_TYPE_CD, LOGF_LOG_LV_NM, LOGF_IP, LOGF_BRANCH_NO, LOGF_TERMINAL_NO " +
				" , DAY_SUSP_START_TIME, DAY_SUSP_END_TIME " +
				" , CASE WHEN TRX_CTRL_CD IS NULL THEN '0' ELSE TRX_CTRL_CD END AS TRX_CTRL_CD, TRX_CTRL_START_DTTM, TRX_CTRL_END_DTTM " +
				" , CASE WHEN CHL_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE CHL_CTRL_LIST_TYPE_CD END AS CHL_CTRL_LIST_TYPE_CD" +
				" , CHL_CTRL_LIST " +
				" , CASE WHEN BRANCH_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE BRANCH_CTRL_LIST_TYPE_CD END AS BRANCH_CTRL_LIST_TYPE_CD" +
				", BRANCH_CTRL_LIST " +
				" , CASE WHEN USER_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE USER_CTRL_LIST_TYPE_CD END AS USER_CTRL_LIST_TYPE_CD" +
				", USER_CTRL_LIST " +
				" , HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN, DTCHG_CTRL_SKIP_YN, IMG_LOG_SKIP_YN, TRX_LOG_SKIP_YN " +
				" FROM BXM_TRX_INFO " +
				" WHERE BXM_APP_ID = ? AND SVC_NM = ? AND OP_NM = ? ";

	/**
	 * The fields from here to trxLogSkipYn mirror the SELECT columns. loadControlParameters fills
	 * them from the row, useCachedParams copies them from a cached instance, and useDefaultParams
	 * seeds the subset it touches.
	 */
	private String appId;
	private String svcNm;
	private String opNm;
	private String trxCd;
	private String trxNm;
	/**
	 * True only when the column holds exactly "Y"; "y", null or anything else gives false.
	 */
	private boolean frcdTranYn;	
	/**
	 * -1 when the column is empty or not made of digits. The same -1 is the default from
	 * useDefaultParams, so a failed parse also leaves -1.
	 */
	private int frcdTimeoutMills;
	private int outputMsgMaxLen;
	/**
	 * Stays null on a fresh instance unless the row names a valid level other than DEFAULT; it is
	 * the level returned whenever no override applies.
	 */
	private ApplicationLogLevel logLv;
	/** ip / 지점 */
	private String logfTypeCd;
	/**
	 * Override level. Returned only when the IP or branch/terminal rule in getAppliedLogLevel
	 * matches, and only if it is non-null.
	 */
	private ApplicationLogLevel logfLogLv;
	/**
	 * Dotted four-part pattern such as "10.20.*.*"; resetServiceLogLevelPattern compiles it into
	 * logfIpPatterns.
	 */
	private String logfIp;
	private String logfBranchNo;
	private String logfTerminalNo;
	private String daySuspStartTime;
	private String daySuspEndTime;
	/**
	 * The SQL turns a null code into "0", and useDefaultParams uses the same "0", so this and the
	 * three list type codes below are non-null after a load that reaches the row.
	 */
	private String trxCtrlCd;
	private String trxCtrlStartDttm;
	private String trxCtrlEndDttm;
	private String chlCtrlListTypeCd;
	private String chlCtrlList;
	private String branchCtrlListTypeCd;
	private String branchCtrlList;
	private String userCtrlListTypeCd;
	private String userCtrlList;
	private boolean hdayTrxUseYn;
	private boolean edayTrxUseYn;	
	private boolean linkTrxUseYn;
	private boolean dtchgCtrlSkipYn;
	private boolean imgLogSkipYn;
	private boolean trxLogSkipYn;
	
	/**
	 * Holds one compiled pattern per IP octet. A usable list has exactly four entries, and any
	 * other size makes the IP rule fall back to logLv. Cache hits share this list object with the
	 * cached instance instead of copying it.
	 */
	private List<Pattern> logfIpPatterns = new ArrayList<Pattern>();
	/** 입출력로그 제어유형 - 없음 */
	public static final String LOGF_TYPE_CD_NONE = "0";
	/** ip */
	public static final String LOGF_TYPE_CD_IP = "1";
	/** 지점 */
	public static final String LOGF_TYPE_CD_BRANCH = "2";
	
	//------------- 거래 제어상태 -------------------//
	/** 정상*/
	public static final int CNTL_G_NORMAL = 0;
	/** 시스템 에러 */
	public static final int CNTL_G_SYSTEM_ERROR = 1;
	/** 시스템 혼잡 */
	public static final int CNTL_G_SYSTEM_IS_BUSY = 2;
	/** 시스템 점검중 */
	public static final int CNTL_G_SYSTEM_CHECK = 3;
	/** 연계기관 유지보수중 */
	public static final int CNTL_G_INTERFACE_ERROR = 4;
	/** 응답지연*/
	public static final int CNTL_G_RESPONSE_DELAY = 5;
	/** 서비스 점검중 */
	public static final int CNTL_G_APPLICATION_CHECK = 7;
	
	//------------- 사용자 제어상태 -------------------//

	/** 사용자 제어상태 - 정상*/
	public static final int USER_CNTL_G_NORMAL = 0;
	/** 사용자 제어상태 - 즉시단절 */
	public static final int USER_CNTL_G_DISABLE_IMMEDIATE = 1;
	/** 사용자 제어상태 - 일시중지 */
	public static final int USER_CNTL_G_DISABLE_BETWEEN_ILSI = 2;	
	
	//------------- 제어상태 리스트 -------------------//	
	
	/** 제어상태 리스트 - 전체허용 */
	public static final int CNTL_LIST_G_ENABLE_ALL = 0;
	/** 제어상태 리스트 - 등록허용 */
	public static final int CNTL_LIST_G_ENABLE_LIST = 1;
	/** 제어상태 리스트 - 등록차단*/
	public static final int CNTL_LIST_G_DISABLE_LIST = 2;
	/** 제어상태 리스트 - 전체차단 */
	public static final int CNTL_LIST_G_DISABLE_ALL = 3;
	
	//------------- 영업일자 비영업일 업무 취급가능 상태 -------------------//
	
	/** 영업일자 비영업일 업무 취급가능 상태 - 취급불가 */
	public static final int HDAY_TRM_TRX_HYYN_DISABLE = 0;
	/** 영업일자 비영업일 업무 취급가능 상태 - 취급가능(전지점) */
	public static final int HDAY_TRM_TRX_HYYN_ENABLE_ALL = 1;
	/** 영업일자 비영업일 업무 취급가능 상태 - 취급가능[지정지점만] */
	public static final int HDAY_TRM_TRX_HYYN_ENABLE_PER_BR = 2;
	
	//------------- 영업일자 준영업일 업무 취급가능 상태 -------------------//	
	
	/** 영업일자 준영업일 업무 취급가능 상태 - 취급불가 */
	public static final int HDAY_TRM_OI_TRX_HYYN_DISABLE = 0;
	/** 영업일자 준영업일 업무 취급가능 상태 - 취급가능 */
	public static final int HDAY_TRM_OI_TRX_HYYN_ENABLE = 1;
	
	//------------- 영업일자 마감후 업무 취급가능 상태 -------------------//
	
	/** 영업일자 마감후 업무 취급가능 상태 - 취급 불가 */
	public static final int MGAF_TRX_HYYN_DISABLE = 0;
	/** 영업일자 마감후 업무 취급가능 상태 - 취급 가능 */
	public static final int MGAF_TRX_HYYN_ENABLE = 1;
	
	//------------- 영업일자 영업일 업무 취급가능 상태 -------------------//
	
	/** 영업일자 영업일 업무 취급가능 상태 - 업무취급 불가 */
	public static final int YND_TRX_HYYN_DISABLE = 0;
	/** 영업일자 영업일 업무 취급가능 상태 - 업무취급 가능 */
	public static final int YND_TRX_HYYN_ENABLE = 1;
	
	
	/**
	 * Fills this instance for the given triple. On the first call for a key it queries the table
	 * and stores this very instance in the shared map; later calls for the same key copy from that
	 * stored instance. Caller-visible changes to the stored instance, made through setters,
	 * therefore reach every later cache hit until clearCache removes the key.
	 */
	@Override
	public void loadControlParameters(DataSource datasource, String applicationName, String serviceName,
			String operationName) {
		
		// All four arguments are checked before the cache lookup, so a bad name fails even when a
		// matching entry is cached.
		Assert.notNull(datasource, "datasource can not be null.");
		Assert.hasText(applicationName, "applicationName can not be null or empty.");
		Assert.hasText(serviceName, "serviceName can not be null or empty.");
		Assert.hasText(operationName, "operationName can not be null or empty.");
		
		SimpleControlParameters cachedParameters = null;
		// The key joins the names with dots. For example, "app1", "svcA", "opX" gives
		// "app1.svcA.opX", and clearCache(String, String, String) must build the same string to
		// remove it.
		if((cachedParameters = cachedControlParameters.get(applicationName + "." + serviceName + "." + operationName)) != null) {
			useCachedParams(cachedParameters);
		} else {
			// Defaults go in before the query. If no row matches, or the row leaves some columns
			// unparsed, the instance still has usable values and the request names as its
			// identity.
			useDefaultParams(applicationName, serviceName, operationName);
			
			// resources
			Connection         con      = null;
			PreparedStatement  pstmt    = null;
			ResultSet          rset     = null;
			String logLevel = null;
			
			try {				
				con = datasource.getConnection();
				// The statement binds the three names as parameters, so they are never spliced
				// into the SQL text.
				pstmt = con.prepareStatement(LOAD_CONTROL_PARAMS_SQL);
				pstmt.setString(1, applicationName);
				pstmt.setString(2, serviceName);
				pstmt.setString(3, operationName);				
				rset = pstmt.executeQuery();
				
				// Only the first matching row is read; any further rows are ignored.
				if(rset.next()) {
					
					// Columns are read by position, so i must advance in exactly the SELECT order.
					// Inserting or reordering a column in LOAD_CONTROL_PARAMS_SQL means changing
					// this sequence to match; the 31 reads below pair with the 31 selected
					// columns.
					int i = 1;
					this.trxCd = rset.getString(i++);
					// appId, svcNm and opNm are overwritten with the table's values, replacing the
					// request names set by useDefaultParams.
					this.appId = rset.getString(i++);					
					this.svcNm = rset.getString(i++);
					this.opNm = rset.getString(i++);
					this.trxNm = rset.getString(i++);
					this.frcdTranYn = "Y".equals(rset.getString(i++));
					String frcdTimeoutMillsStr = rset.getString(i++);
					// Only a value that StringUtils.isDigit accepts is parsed. If parseInt still
					// throws, for example because a long digit string overflows int, the warning
					// is logged and the field keeps the -1 default.
					if(StringUtils.isDigit(frcdTimeoutMillsStr)) {
						try {
							this.frcdTimeoutMills = Integer.parseInt(frcdTimeoutMillsStr);
						} catch(NumberFormatException nfe) {
							logger.warn("can not apply registered service [{}] forced timeout.", applicationName, nfe);
						}
					} else {
						this.frcdTimeoutMills = -1;
					}
					
					// Parsed the same way as the timeout. A non-digit value gives -1, and a parse
					// failure keeps the earlier -1.
					String outputMsgMaxLenStr = rset.getString(i++);
					if(StringUtils.isDigit(outputMsgMaxLenStr)) {
						try {
							this.outputMsgMaxLen = Integer.parseInt(outputMsgMaxLenStr);
						} catch(NumberFormatException nfe) {
							logger.warn("can not apply registered service [{}] forced timeout.", applicationName, nfe);
						}
					} else {
						this.outputMsgMaxLen = -1;
					}
					
					logLevel = rset.getString(i++);
					// Matching is done in upper case, so "debug" and "DEBUG" map to the same
					// constant, and "default" in any case leaves logLv untouched. A name that is
					// not a constant is logged and ignored.
					if(StringUtils.hasText(logLevel) && !"DEFAULT".equals(logLevel.toUpperCase())) {
						try {
							this.logLv = Enum.valueOf(ApplicationLogLevel.class, logLevel.toUpperCase());
						} catch(IllegalArgumentException ie) {
							logger.warn("can not apply registered service [{}] default loglevel.", applicationName, ie);
						}
					}
					
					this.logfTypeCd = rset.getString(i++);
					
					// The same local variable is reused for the override level name, read from the
					// next column, with the same DEFAULT and invalid-name handling.
					logLevel = rset.getString(i++);
					if(StringUtils.hasText(logLevel) && !"DEFAULT".equals(logLevel.toUpperCase())) {
						try {
							this.logfLogLv = Enum.valueOf(ApplicationLogLevel.class, logLevel.toUpperCase());
						} catch(IllegalArgumentException ie) {
							logger.warn("can not apply registered service trxCd :[{}], logfLogLvNm : [{}].", new Object[] {applicationName, logLevel, ie});
						}
					}
					
					this.logfIp = rset.getString(i++);
					this.logfBranchNo = rset.getString(i++);
					this.logfTerminalNo = rset.getString(i++);
					this.daySuspStartTime = rset.getString(i++);
					this.daySuspEndTime = rset.getString(i++);
					this.trxCtrlCd = rset.getString(i++);
					this.trxCtrlStartDttm = rset.getString(i++);
					this.trxCtrlEndDttm = rset.getString(i++);
					this.chlCtrlListTypeCd = rset.getString(i++);
					this.chlCtrlList = rset.getString(i++);
					this.branchCtrlListTypeCd = rset.getString(i++);
					this.branchCtrlList = rset.getString(i++);
					this.userCtrlListTypeCd = rset.getString(i++);
					this.userCtrlList = rset.getString(i++);
					this.hdayTrxUseYn = "Y".equals(rset.getString(i++));
					this.edayTrxUseYn = "Y".equals(rset.getString(i++));
					this.linkTrxUseYn = "Y".equals(rset.getString(i++));
					this.dtchgCtrlSkipYn = "Y".equals(rset.getString(i++));
					this.imgLogSkipYn = "Y".equals(rset.getString(i++));
					this.trxLogSkipYn = "Y".equals(rset.getString(i++));
					
					// Runs after every field is set so that trxCd, used in its warnings, already
					// holds the row's value.
					resetServiceLogLevelPattern(logfIp);
				} else {
					String errMsg = String.format("BXM_TRX_INFO Record not found. trxCd [%s]", applicationName);
					logger.warn(errMsg);
				}				
			} catch(DefaultRuntimeException e) {
				throw e;
			} catch(Throwable th) {
				String errMsg = String.format("load service control parameters for [%s/%s/%s/%s]is failed.", applicationName, appId, serviceName, operationName);
				logger.warn("Error Message : {}.", new Object[] {errMsg, th});
				// Because the throw happens before the put, a failed load caches nothing, and the
				// next call for the same key queries again.
				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				// Resources are closed in reverse order of opening, and close failures are
				// swallowed so that one failed close does not skip the next.
				if(rset != null)        try {rset.close();} catch(Exception e) {}
				if(pstmt != null)       try {pstmt.close();} catch(Exception e) {}
				if(con != null)         try {con.close();} catch(Exception e) {}
			}
			
			cachedControlParameters.put(applicationName + "." + serviceName + "." + operationName, this);
		}		
	}

	@Override
	public String getApplicationName() {
		return this.appId;
	}

	@Override
	public String getServiceName() {
		return this.svcNm;
	}

	@Override
	public String getOperationName() {
		return this.opNm;
	}

	public ApplicationLogLevel getAppliedLogLevel(String remoteAddr) {
		if( !StringUtils.hasText(remoteAddr) ) return this.logLv;
		// Repeats the type check so that a direct call with an address still obeys the IP type
		// code.
		if( !LOGF_TYPE_CD_IP.equals(this.logfTypeCd) ) return this.logLv;		
		String[] addrTokens = StringUtils.tokenizeToStringArray(remoteAddr, ".");
		if( addrTokens.length != 4 ) return this.logLv;
		// Each pattern is applied with matches(), so a whole octet must match. A "*" token becomes
		// (\d{1,3}) and accepts 0 to 999, and a literal token such as "20" accepts only "20".
		Pattern[] patterns = logfIpPatterns.toArray(new Pattern[logfIpPatterns.size()]);
		if( patterns.length != 4 ) return this.logLv;
		if( patterns[0].matcher(addrTokens[0]).matches()
				&& patterns[1].matcher(addrTokens[1]).matches()
				&& patterns[2].matcher(addrTokens[2]).matches()
				&& patterns[3].matcher(addrTokens[3]).matches() ) return this.logfLogLv;
		return this.logLv;
	}
	
	/**
	 * Decides the level for a request header, checking in order: no override type or "0" gives
	 * logLv; override type set but no override level gives logLv; IP type delegates to the address
	 * overload; any other code uses the branch and terminal rule. Branch "001" with terminal "05"
	 * returns logfLogLv only when both equal the stored logfBranchNo and logfTerminalNo.
	 */
	public ApplicationLogLevel getAppliedLogLevel(ContextHeader header) {
		// 1. 입출력로그 레벨 제어 없음
		if(!StringUtils.hasLength(this.logfTypeCd) || LOGF_TYPE_CD_NONE.equals(this.logfTypeCd))  return this.logLv;
		// 0. 입출력로그 레벨 제어 있으나 레벨 미등록
		if(this.logfLogLv == null) return this.logLv;
		
		// The cast requires a DefaultSystemHeader; any other ContextHeader implementation causes a
		// ClassCastException once an override level is configured.
		DefaultSystemHeader dsHeader = (DefaultSystemHeader) header;
					
		// 2. ip 존재 하고 ip 제어
		if( this.LOGF_TYPE_CD_IP.equals(this.logfTypeCd) ) return getAppliedLogLevel(dsHeader.getClientIp());
		// 3. 지점 제어 그리고 지점을 가지고 있음 그리고 지점정보 일치
		else if( StringUtils.hasLength(dsHeader.getTrxBranchNo()) && StringUtils.hasLength(dsHeader.getTrxTerminalNo())
				&& dsHeader.getTrxBranchNo().equals(this.logfBranchNo) && dsHeader.getTrxTerminalNo().equals(this.logfTerminalNo) ) 
			return this.logfLogLv;
		
		return this.logLv;
	}

	/**
	 * Eight of the interface methods, this one included, throw UnsupportedOperationException
	 * instead of returning a value, so callers of this implementation must not invoke them.
	 */
	public String getAuditLevelString() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	/**
	 * Returns -1 when no usable timeout was registered, as set by useDefaultParams or by the
	 * loader.
	 */
	public int getForcedTimeout() {
		return this.frcdTimeoutMills;
	}

	public Date getTranAvailalbeBegin() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public Date getTranAvailableEnd() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public Date getTranSuspendBegin() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public Date getTranSuspendEnd() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public boolean isAuthCheck() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public boolean isBranSuspend() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	public boolean isForcedTransactional() {
		return this.frcdTranYn;
	}

	public boolean isTrLock() {
		throw new UnsupportedOperationException("Not supported operation.");
	}

	/**
	 * The map is static, so clearing through any instance empties the cache for all instances.
	 * Instances already filled keep their own field values.
	 */
	public void clearCache() {
		logger.debug("clearing control parameter cache");
		cachedControlParameters.clear();
	}

	/**
	 * Removes one key built the same way as in loadControlParameters; the next load for that
	 * triple queries the table again.
	 */
	public void clearCache(String applicationName, String serviceName, String operationName) {
		logger.debug("clearing control parameter cache for {}/{}/{}", new Object[] {applicationName, serviceName, operationName});
		cachedControlParameters.remove(applicationName + "." + serviceName + "." + operationName);		
	}
	
	/**
	 * <P>
	 * 이 기능은 지원되지 않으며 항상 null을 반환합니다.
	 * </P>
	 * @return null
	 */
	public String getLinkTrxTypeCd() {
		return null;
	}

	/** 
	 * <P>
	 * 이 기능은 지원되지 않으며 항상 null을 반환합니다.
	 * </P> 
	 * @return null 
	 */
	public String getLinkCtrlFqn() {
		return null;
	}
	
	/**
	 * service 단에 등록된 입출력로그 레벨 제어에 USE 된 ip pattern을 변환 한다  
	 * @param logfIp
	 */
	private void resetServiceLogLevelPattern(String logfIp) {
		// A null or empty logfIp leaves the pattern list empty, so the IP rule always falls back
		// to logLv.
		if(!StringUtils.hasLength(logfIp)) return;
		
		try {
			// The address is split on dots and must give four tokens; otherwise a warning is
			// logged and no pattern is added.
			String[] applyTokens = StringUtils.tokenizeToStringArray(logfIp, ".");
			if( applyTokens.length != 4 ) {
				logger.warn("can not apply registered service [{}] ip pattern.", trxCd);
				return;
			}
			for(String token : applyTokens) {
				// Only "*" is rewritten, and every other character of a token is compiled as
				// regex. If compilation fails partway, the patterns already added stay in the
				// list, and getAppliedLogLevel rejects it because the count is not four.
				logfIpPatterns.add(Pattern.compile(StringUtils.replace(token, "*", "(\\d{1,3})")));
			}
		} catch(Throwable th) {
			logger.warn("can not apply registered service [{}] ip pattern.", trxCd, th);
		}
	}
	
	/** 
	 * cache 처리시 전문제어 파라미터의 값을 바꾸어 주는 메소드
	 * @param cachedParams
	 */
	private void useCachedParams(SimpleControlParameters cachedParams) {
		// Copies every field the loader sets. Strings and enums are immutable, so sharing them is
		// harmless, but logfIpPatterns, copied last, is the same list object as in the cached
		// instance.
		this.trxCd					= cachedParams.trxCd;
		this.appId 					= cachedParams.appId;
		this.svcNm 					= cachedParams.svcNm;
		this.opNm 					= cachedParams.opNm;
		this.trxNm 					= cachedParams.trxNm;
		this.frcdTranYn 			= cachedParams.frcdTranYn;
		this.frcdTimeoutMills 		= cachedParams.frcdTimeoutMills;
		this.outputMsgMaxLen 		= cachedParams.outputMsgMaxLen;
		this.logLv 					= cachedParams.logLv;
		/** ip / 지점 */
		this.logfTypeCd 			= cachedParams.logfTypeCd;
		this.logfLogLv 				= cachedParams.logfLogLv;
		this.logfIp 				= cachedParams.logfIp;
		this.logfBranchNo 			= cachedParams.logfBranchNo;
		this.logfTerminalNo 		= cachedParams.logfTerminalNo;
		this.daySuspStartTime 		= cachedParams.daySuspStartTime;
		this.daySuspEndTime 		= cachedParams.daySuspEndTime;
		this.trxCtrlCd 				= cachedParams.trxCtrlCd;
		this.trxCtrlStartDttm 		= cachedParams.trxCtrlStartDttm;
		this.trxCtrlEndDttm 		= cachedParams.trxCtrlEndDttm;
		this.chlCtrlListTypeCd 		= cachedParams.chlCtrlListTypeCd;
		this.chlCtrlList 			= cachedParams.chlCtrlList;
		this.branchCtrlListTypeCd 	= cachedParams.branchCtrlListTypeCd;
		this.branchCtrlList 		= cachedParams.branchCtrlList;
		this.userCtrlListTypeCd 	= cachedParams.userCtrlListTypeCd;
		this.userCtrlList 			= cachedParams.userCtrlList;
		this.hdayTrxUseYn 			= cachedParams.hdayTrxUseYn;
		this.edayTrxUseYn 			= cachedParams.edayTrxUseYn;
		this.linkTrxUseYn 			= cachedParams.linkTrxUseYn;
		this.dtchgCtrlSkipYn 		= cachedParams.dtchgCtrlSkipYn;
		this.imgLogSkipYn 			= cachedParams.imgLogSkipYn;
		this.trxLogSkipYn 			= cachedParams.trxLogSkipYn;
		this.logfIpPatterns 		= cachedParams.logfIpPatterns;
		
	}
	
	/** 
	 * 전문제어 테이블 조회 실패시 사용할 기본 파라미터 설정
	 * @param applicationName
	 * @param serviceName
	 * @param operationName
	 */
	private void useDefaultParams(String applicationName, String serviceName, String operationName) {
		// The identity fields take the request names so getters return something meaningful even
		// when no table row exists.
		this.appId = applicationName;
		this.svcNm = serviceName;
		this.opNm = operationName;
		
		this.frcdTranYn = false;	
		// -1 matches what the loader stores for a non-numeric value, so callers see one marker for
		// "no value".
		this.frcdTimeoutMills = -1;
		this.outputMsgMaxLen = -1;
		this.hdayTrxUseYn = false;
		this.edayTrxUseYn = false;	
		this.linkTrxUseYn = false;
		this.dtchgCtrlSkipYn = false;
		this.imgLogSkipYn = false;
		this.trxLogSkipYn = false;
		
		// The "0" codes equal what the SQL CASE expressions return for null columns, so default
		// and loaded instances read the same way. trxCd, trxNm, logLv, logfLogLv and the other
		// string fields are not set here.
		this.logfTypeCd = LOGF_TYPE_CD_NONE;
		this.trxCtrlCd = "0";
		this.chlCtrlListTypeCd = "0";
		this.branchCtrlListTypeCd = "0";
		this.userCtrlListTypeCd = "0";
		
	
	}
	
	//==================================================
	// Getter, Setter Methods
	//==================================================

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSvcNm() {
		return svcNm;
	}

	public void setSvcNm(String svcNm) {
		this.svcNm = svcNm;
	}
	
	public String getOpNm() {
		return opNm;
	}
	public void setOpNm(String opNm) {
		this.opNm = opNm;
	}
	
	public String getTrxCd() {
		return trxCd;
	}
	public void setTrxCd(String trxCd) {
		this.trxCd = trxCd;
	}
	public String getTrxNm() {
		return trxNm;
	}
	public void setTrxNm(String trxNm) {
		this.trxNm = trxNm;
	}
	public boolean isFrcdTranYn() {
		return frcdTranYn;
	}
	public void setFrcdTranYn(boolean frcdTranYn) {
		this.frcdTranYn = frcdTranYn;
	}
	public int getFrcdTimeoutMills() {
		return frcdTimeoutMills;
	}
	public void setFrcdTimeoutMills(int frcdTimeoutMills) {
		this.frcdTimeoutMills = frcdTimeoutMills;
	}
	public int getOutputMsgMaxLen() {
		return outputMsgMaxLen;
	}
	public void setOutputMsgMaxLen(int outputMsgMaxLen) {
		this.outputMsgMaxLen = outputMsgMaxLen;
	}
	public ApplicationLogLevel getLogLv() {
		return logLv;
	}
	public void setLogLv(ApplicationLogLevel logLv) {
		this.logLv = logLv;
	}
	public String getLogfTypeCd() {
		return logfTypeCd;
	}
	public void setLogfTypeCd(String logfTypeCd) {
		this.logfTypeCd = logfTypeCd;
	}
	public ApplicationLogLevel getLogfLogLv() {
		return logfLogLv;
	}
	public void setLogfLogLv(ApplicationLogLevel logfLogLv) {
		this.logfLogLv = logfLogLv;
	}
	public String getLogfIp() {
		return logfIp;
	}
	/**
	 * Only assigns the string; logfIpPatterns is not rebuilt, so the IP rule keeps using the
	 * patterns compiled at load time.
	 */
	public void setLogfIp(String logfIp) {
		this.logfIp = logfIp;
	}
	public String getLogfBranchNo() {
		return logfBranchNo;
	}
	public void setLogfBranchNo(String logfBranchNo) {
		this.logfBranchNo = logfBranchNo;
	}
	public String getLogfTerminalNo() {
		return logfTerminalNo;
	}
	public void setLogfTerminalNo(String logfTerminalNo) {
		this.logfTerminalNo = logfTerminalNo;
	}
	public String getDaySuspStartTime() {
		return daySuspStartTime;
	}
	public void setDaySuspStartTime(String daySuspStartTime) {
		this.daySuspStartTime = daySuspStartTime;
	}
	public String getDaySuspEndTime() {
		return daySuspEndTime;
	}
	public void setDaySuspEndTime(String daySuspEndTime) {
		this.daySuspEndTime = daySuspEndTime;
	}
	public String getTrxCtrlCd() {
		return trxCtrlCd;
	}
	public void setTrxCtrlCd(String trxCtrlCd) {
		this.trxCtrlCd = trxCtrlCd;
	}
	public String getTrxCtrlStartDttm() {
		return trxCtrlStartDttm;
	}
	public void setTrxCtrlStartDttm(String trxCtrlStartDttm) {
		this.trxCtrlStartDttm = trxCtrlStartDttm;
	}
	public String getTrxCtrlEndDttm() {
		return trxCtrlEndDttm;
	}
	public void setTrxCtrlEndDttm(String trxCtrlEndDttm) {
		this.trxCtrlEndDttm = trxCtrlEndDttm;
	}
	public String getChlCtrlListTypeCd() {
		return chlCtrlListTypeCd;
	}
	public void setChlCtrlListTypeCd(String chlCtrlListTypeCd) {
		this.chlCtrlListTypeCd = chlCtrlListTypeCd;
	}
	public String getChlCtrlList() {
		return chlCtrlList;
	}
	public void setChlCtrlList(String chlCtrlList) {
		this.chlCtrlList = chlCtrlList;
	}
	public String getBranchCtrlListTypeCd() {
		return branchCtrlListTypeCd;
	}
	public void setBranchCtrlListTypeCd(String branchCtrlListTypeCd) {
		this.branchCtrlListTypeCd = branchCtrlListTypeCd;
	}
	public String getBranchCtrlList() {
		return branchCtrlList;
	}
	public void setBranchCtrlList(String branchCtrlList) {
		this.branchCtrlList = branchCtrlList;
	}
	public String getUserCtrlListTypeCd() {
		return userCtrlListTypeCd;
	}
	public void setUserCtrlListTypeCd(String userCtrlListTypeCd) {
		this.userCtrlListTypeCd = userCtrlListTypeCd;
	}
	public String getUserCtrlList() {
		return userCtrlList;
	}
	public void setUserCtrlList(String userCtrlList) {
		this.userCtrlList = userCtrlList;
	}
	public boolean isHdayTrxUseYn() {
		return hdayTrxUseYn;
	}
	public void setHdayTrxUseYn(boolean hdayTrxUseYn) {
		this.hdayTrxUseYn = hdayTrxUseYn;
	}
	public boolean isEdayTrxUseYn() {
		return edayTrxUseYn;
	}
	public void setEdayTrxUseYn(boolean edayTrxUseYn) {
		this.edayTrxUseYn = edayTrxUseYn;
	}
	public boolean isLinkTrxUseYn() {
		return linkTrxUseYn;
	}
	public void setLinkTrxUseYn(boolean linkTrxUseYn) {
		this.linkTrxUseYn = linkTrxUseYn;
	}
	
	public boolean isDtchgCtrlSkipYn() {
		return dtchgCtrlSkipYn;
	}
	public void setDtchgCtrlSkipYn(boolean dtchgCtrlSkipYn) {
		this.dtchgCtrlSkipYn = dtchgCtrlSkipYn;
	}
	public boolean isImgLogSkipYn() {
		return imgLogSkipYn;
	}
	public void setImgLogSkipYn(boolean imgLogSkipYn) {
		this.imgLogSkipYn = imgLogSkipYn;
	}
	public boolean isTrxLogSkipYn() {
		return trxLogSkipYn;
	}
	public void setTrxLogSkipYn(boolean trxLogSkipYn) {
		this.trxLogSkipYn = trxLogSkipYn;
	}

	/**
	 * Returns the live list, which a cached instance shares with every instance filled from it, so
	 * changing it affects all of them.
	 */
	public List<Pattern> getLogfIpPatterns() {
		return logfIpPatterns;
	}

	/**
	 * getAppliedLogLevel uses the list only when it holds exactly four patterns, one per octet.
	 */
	public void setLogfIpPatterns(List<Pattern> logfIpPatterns) {
		this.logfIpPatterns = logfIpPatterns;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((branchCtrlList == null) ? 0 : branchCtrlList.hashCode());
		result = prime * result + ((branchCtrlListTypeCd == null) ? 0 : branchCtrlListTypeCd.hashCode());
		result = prime * result + ((chlCtrlList == null) ? 0 : chlCtrlList.hashCode());
		result = prime * result + ((chlCtrlListTypeCd == null) ? 0 : chlCtrlListTypeCd.hashCode());
		result = prime * result + ((daySuspEndTime == null) ? 0 : daySuspEndTime.hashCode());
		result = prime * result + ((daySuspStartTime == null) ? 0 : daySuspStartTime.hashCode());
		result = prime * result + (dtchgCtrlSkipYn ? 1231 : 1237);
		result = prime * result + (edayTrxUseYn ? 1231 : 1237);
		result = prime * result + frcdTimeoutMills;
		result = prime * result + (frcdTranYn ? 1231 : 1237);
		result = prime * result + (hdayTrxUseYn ? 1231 : 1237);
		result = prime * result + (imgLogSkipYn ? 1231 : 1237);
		result = prime * result + (linkTrxUseYn ? 1231 : 1237);
		result = prime * result + ((logLv == null) ? 0 : logLv.hashCode());
		result = prime * result + ((logfBranchNo == null) ? 0 : logfBranchNo.hashCode());
		result = prime * result + ((logfIp == null) ? 0 : logfIp.hashCode());
		// Pattern does not override hashCode, so this term depends on the identity of the compiled
		// patterns, not on their text.
		result = prime * result + ((logfIpPatterns == null) ? 0 : logfIpPatterns.hashCode());
		result = prime * result + ((logfLogLv == null) ? 0 : logfLogLv.hashCode());
		result = prime * result + ((logfTerminalNo == null) ? 0 : logfTerminalNo.hashCode());
		result = prime * result + ((logfTypeCd == null) ? 0 : logfTypeCd.hashCode());
		result = prime * result + ((opNm == null) ? 0 : opNm.hashCode());
		result = prime * result + outputMsgMaxLen;
		result = prime * result + ((svcNm == null) ? 0 : svcNm.hashCode());
		result = prime * result + ((trxCd == null) ? 0 : trxCd.hashCode());
		result = prime * result + (trxLogSkipYn ? 1231 : 1237);
		result = prime * result + ((trxNm == null) ? 0 : trxNm.hashCode());
		result = prime * result + ((trxCtrlCd == null) ? 0 : trxCtrlCd.hashCode());
		result = prime * result + ((trxCtrlEndDttm == null) ? 0 : trxCtrlEndDttm.hashCode());
		result = prime * result + ((userCtrlList == null) ? 0 : userCtrlList.hashCode());
		result = prime * result + ((userCtrlListTypeCd == null) ? 0 : userCtrlListTypeCd.hashCode());
		result = prime * result + ((trxCtrlStartDttm == null) ? 0 : trxCtrlStartDttm.hashCode());
		return result;
	}

	/**
	 * Compares every field except logger and dForm. Two instances loaded separately for the same
	 * row are unequal when they hold IP patterns, because Pattern compares by identity; instances
	 * filled from the cache share the list and compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleControlParameters other = (SimpleControlParameters) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (branchCtrlList == null) {
			if (other.branchCtrlList != null)
				return false;
		} else if (!branchCtrlList.equals(other.branchCtrlList))
			return false;
		if (branchCtrlListTypeCd == null) {
			if (other.branchCtrlListTypeCd != null)
				return false;
		} else if (!branchCtrlListTypeCd.equals(other.branchCtrlListTypeCd))
			return false;
		if (chlCtrlList == null) {
			if (other.chlCtrlList != null)
				return false;
		} else if (!chlCtrlList.equals(other.chlCtrlList))
			return false;
		if (chlCtrlListTypeCd == null) {
			if (other.chlCtrlListTypeCd != null)
				return false;
		} else if (!chlCtrlListTypeCd.equals(other.chlCtrlListTypeCd))
			return false;
		if (daySuspEndTime == null) {
			if (other.daySuspEndTime != null)
				return false;
		} else if (!daySuspEndTime.equals(other.daySuspEndTime))
			return false;
		if (daySuspStartTime == null) {
			if (other.daySuspStartTime != null)
				return false;
		} else if (!daySuspStartTime.equals(other.daySuspStartTime))
			return false;
		if (dtchgCtrlSkipYn != other.dtchgCtrlSkipYn)
			return false;
		if (edayTrxUseYn != other.edayTrxUseYn)
			return false;
		if (frcdTimeoutMills != other.frcdTimeoutMills)
			return false;
		if (frcdTranYn != other.frcdTranYn)
			return false;
		if (hdayTrxUseYn != other.hdayTrxUseYn)
			return false;
		if (imgLogSkipYn != other.imgLogSkipYn)
			return false;
		if (linkTrxUseYn != other.linkTrxUseYn)
			return false;
		// Enum levels are compared by reference, which is exact for enum constants.
		if (logLv != other.logLv)
			return false;
		if (logfBranchNo == null) {
			if (other.logfBranchNo != null)
				return false;
		} else if (!logfBranchNo.equals(other.logfBranchNo))
			return false;
		if (logfIp == null) {
			if (other.logfIp != null)
				return false;
		} else if (!logfIp.equals(other.logfIp))
			return false;
		if (logfIpPatterns == null) {
			if (other.logfIpPatterns != null)
				return false;
		} else if (!logfIpPatterns.equals(other.logfIpPatterns))
			return false;
		if (logfLogLv != other.logfLogLv)
			return false;
		if (logfTerminalNo == null) {
			if (other.logfTerminalNo != null)
				return false;
		} else if (!logfTerminalNo.equals(other.logfTerminalNo))
			return false;
		if (logfTypeCd == null) {
			if (other.logfTypeCd != null)
				return false;
		} else if (!logfTypeCd.equals(other.logfTypeCd))
			return false;
		if (opNm == null) {
			if (other.opNm != null)
				return false;
		} else if (!opNm.equals(other.opNm))
			return false;
		if (outputMsgMaxLen != other.outputMsgMaxLen)
			return false;
		if (svcNm == null) {
			if (other.svcNm != null)
				return false;
		} else if (!svcNm.equals(other.svcNm))
			return false;
		if (trxCd == null) {
			if (other.trxCd != null)
				return false;
		} else if (!trxCd.equals(other.trxCd))
			return false;
		if (trxLogSkipYn != other.trxLogSkipYn)
			return false;
		if (trxNm == null) {
			if (other.trxNm != null)
				return false;
		} else if (!trxNm.equals(other.trxNm))
			return false;
		if (trxCtrlCd == null) {
			if (other.trxCtrlCd != null)
				return false;
		} else if (!trxCtrlCd.equals(other.trxCtrlCd))
			return false;
		if (trxCtrlEndDttm == null) {
			if (other.trxCtrlEndDttm != null)
				return false;
		} else if (!trxCtrlEndDttm.equals(other.trxCtrlEndDttm))
			return false;
		if (userCtrlList == null) {
			if (other.userCtrlList != null)
				return false;
		} else if (!userCtrlList.equals(other.userCtrlList))
			return false;
		if (userCtrlListTypeCd == null) {
			if (other.userCtrlListTypeCd != null)
				return false;
		} else if (!userCtrlListTypeCd.equals(other.userCtrlListTypeCd))
			return false;
		if (trxCtrlStartDttm == null) {
			if (other.trxCtrlStartDttm != null)
				return false;
		} else if (!trxCtrlStartDttm.equals(other.trxCtrlStartDttm))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists the scalar fields in declaration order and leaves out logfIpPatterns and the
		// logger and formatter.
		StringBuilder builder = new StringBuilder();
		builder.append("SimpleControlParameters [appId=");
		builder.append(appId);
		builder.append(", svcNm=");
		builder.append(svcNm);
		builder.append(", opNm=");
		builder.append(opNm);
		builder.append(", trxCd=");
		builder.append(trxCd);
		builder.append(", trxNm=");
		builder.append(trxNm);
		builder.append(", frcdTranYn=");
		builder.append(frcdTranYn);
		builder.append(", frcdTimeoutMills=");
		builder.append(frcdTimeoutMills);
		builder.append(", outputMsgMaxLen=");
		builder.append(outputMsgMaxLen);
		builder.append(", logLv=");
		builder.append(logLv);
		builder.append(", logfTypeCd=");
		builder.append(logfTypeCd);
		builder.append(", logfLogLv=");
		builder.append(logfLogLv);
		builder.append(", logfIp=");
		builder.append(logfIp);
		builder.append(", logfBranchNo=");
		builder.append(logfBranchNo);
		builder.append(", logfTerminalNo=");
		builder.append(logfTerminalNo);
		builder.append(", daySuspStartTime=");
		builder.append(daySuspStartTime);
		builder.append(", daySuspEndTime=");
		builder.append(daySuspEndTime);
		builder.append(", trxCtrlCd=");
		builder.append(trxCtrlCd);
		builder.append(", trxCtrlErrCd=");
		builder.append(trxCtrlStartDttm);
		builder.append(", trxCtrlEndDttm=");
		builder.append(trxCtrlEndDttm);
		builder.append(", chlCtrlListTypeCd=");
		builder.append(chlCtrlListTypeCd);
		builder.append(", chlCtrlList=");
		builder.append(chlCtrlList);
		builder.append(", branchCtrlListTypeCd=");
		builder.append(branchCtrlListTypeCd);
		builder.append(", branchCtrlList=");
		builder.append(branchCtrlList);
		builder.append(", userCtrlListTypeCd=");
		builder.append(userCtrlListTypeCd);
		builder.append(", userCtrlList=");
		builder.append(userCtrlList);
		builder.append(", hdayTrxUseYn=");
		builder.append(hdayTrxUseYn);
		builder.append(", edayTrxUseYn=");
		builder.append(edayTrxUseYn);
		builder.append(", linkTrxUseYn=");
		builder.append(linkTrxUseYn);
		builder.append(", dtchgCtrlSkipYn=");
		builder.append(dtchgCtrlSkipYn);
		builder.append(", imgLogSkipYn=");
		builder.append(imgLogSkipYn);
		builder.append(", trxLogSkipYn=");
		builder.append(trxLogSkipYn);
		builder.append("]");
		return builder.toString();
	}			

}
