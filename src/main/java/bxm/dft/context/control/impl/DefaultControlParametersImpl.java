/*
 * Loads one transaction's control settings from the BXM_TRX_INFO table, keyed by domain id and
 * transaction code, and serves them through getters and log-level selectors. loadControlParameters
 * tries three sources in order: first the parameter object the current application context already
 * holds, when its trxCd matches; then a static map shared by all instances under the key
 * "domainId.trxCd"; and only then the database. After a database read, a group parameter may
 * override the control code and timeout, and the instance stores itself in the map. Values taken
 * from a cached object are copied field by field into this instance, while the two lists are
 * shared rather than rebuilt. The two getAppliedLogLevel methods choose between the base log level
 * and a special level tied to a client IP pattern or to a branch and terminal number. Getters hold
 * loaded values only after loadControlParameters has run, and several interface methods throw
 * UnsupportedOperationException instead of returning a value.
 */
package bxm.dft.context.control.impl;

import bxm.common.Context;
import bxm.common.ContextTrace;
import bxm.common.logging.ApplicationLogLevel;
import bxm.common.util.Assert;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.context.DefaultApplicationContext;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.DefaultControlParameters;
import bxm.instance.context.control.CachedControlParameters;
import bxm.instance.context.control.EnableDomainCachedControlParameters;
import bxm.instance.context.control.EnableDomainControlParameters;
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
 * One mutable object serves four parameter interfaces; a successful database load stores this very
 * instance in the shared map, so its fields become the values later callers copy.
 */
public class DefaultControlParametersImpl
        implements
            CachedControlParameters,
            DefaultControlParameters,
            EnableDomainControlParameters,
            EnableDomainCachedControlParameters {

    private Logger logger = LoggerFactory.getLogger(DefaultControlParametersImpl.class);

    private ThreadSafeSimpleDateFormat dForm = new ThreadSafeSimpleDateFormat("yyyyMMddHHmm");

    /**
     * Shared by all instances and threads; the key is domainId + "." + trxCd, so "DEFAULT" and
     * "ABC0001" give "DEFAULT.ABC0001". The synchronized wrapper covers each single get, put and
     * remove, but the lookup and the later put in loadControlParameters are separate calls, so
     * concurrent first loads of one key may each query the table, and the last put is kept.
     */
    private static Map<String, DefaultControlParametersImpl> cachedControlParameters = Collections.synchronizedMap(new HashMap<>());

    /**
     * Selects 37 columns that loadControlParameters reads by position, so the order here and the
     * order of the getString calls must change together. The CASE expressions turn NULL codes into
     * '0', or 'B' for LINK_TRX_TYPE_CD, the same values useDefaultParams sets, so a NULL column
     * yields the default instead of a null field.
     */
    private static final String LOAD_CONTROL_PARAMS_SQL = " "
            + "SELECT DOMAIN_ID, TRX_CD, TRX_NM, BXM_APP_ID, SVC_NM, OP_NM, FRCD_TRAN_YN, FRCD_TIMEOUT_MILLS, OUTPUT_MSG_MAX_LEN "
            + " , LOG_LV_NM, BIZ_LOG_TRX_TYPE_CD"
            + " , CASE WHEN LOGF_TYPE_CD IS NULL THEN '0' ELSE LOGF_TYPE_CD END AS LOGF_TYPE_CD, LOGF_LOG_LV_NM, LOGF_IP, LOGF_BRANCH_NO, LOGF_TERMINAL_NO "
            + " , DAY_SUSP_START_TIME, DAY_SUSP_END_TIME "
            + " , CASE WHEN TRX_CTRL_CD IS NULL THEN '0' ELSE TRX_CTRL_CD END AS TRX_CTRL_CD, TRX_CTRL_START_DTTM, TRX_CTRL_END_DTTM "
            + " , CASE WHEN LINK_TRX_TYPE_CD IS NULL THEN 'B' ELSE LINK_TRX_TYPE_CD END AS LINK_TRX_TYPE_CD, LINK_CTRL_FQN "
            + " , CASE WHEN CHL_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE CHL_CTRL_LIST_TYPE_CD END AS CHL_CTRL_LIST_TYPE_CD"
            + " , CHL_CTRL_LIST "
            + " , CASE WHEN BRANCH_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE BRANCH_CTRL_LIST_TYPE_CD END AS BRANCH_CTRL_LIST_TYPE_CD, BRANCH_CTRL_LIST "
            + " , CASE WHEN USER_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE USER_CTRL_LIST_TYPE_CD END AS USER_CTRL_LIST_TYPE_CD, USER_CTRL_LIST "
            + " , CASE WHEN IP_CTRL_LIST_TYPE_CD IS NULL THEN '0' ELSE IP_CTRL_LIST_TYPE_CD END AS IP_CTRL_LIST_TYPE_CD, IP_CTRL_LIST "
            + " , HDAY_TRX_USE_YN, EDAY_TRX_USE_YN, LINK_TRX_USE_YN, DTCHG_CTRL_SKIP_YN, IMG_LOG_SKIP_YN, TRX_LOG_SKIP_YN "
            + " FROM BXM_TRX_INFO  WHERE DOMAIN_ID = ? AND TRX_CD = ? ";

    private String domainId;
    private String appId;
    private String svcNm;
    private String opNm;
    private String trxCd;
    private String trxNm;
    private boolean frcdTranYn;
    /**
     * Milliseconds; -1 when the column fails the digit check or cannot be parsed, and replaced by
     * the group parameter's value when a group applies.
     */
    private int frcdTimeoutMills;
    /**
     * -1 when the column fails the digit check or cannot be parsed as an int.
     */
    private int outputMsgMaxLen;
    /**
     * Base log level; blank, "DEFAULT" or unknown names leave it unchanged, so on a fresh instance
     * it stays null in those cases.
     */
    private ApplicationLogLevel logLv;
    /**
     * One of the LOGF_TYPE_CD_* codes; it decides whether getAppliedLogLevel(ContextHeader) checks
     * the IP, checks the branch and terminal, or checks nothing.
     */
    private String logfTypeCd;
    /**
     * Level returned in place of logLv when the IP or branch/terminal check matches.
     */
    private ApplicationLogLevel logfLogLv;
    private String logfIp;
    private String logfBranchNo;
    private String logfTerminalNo;
    private String daySuspStartTime;
    private String daySuspEndTime;
    /**
     * Holds the numeric TRX_CTRL_CD_* codes as text, such as "0" for TRX_CTRL_CD_NORMAL, and may
     * be replaced by the group parameter's code.
     */
    private String trxCtrlCd;
    private String trxCtrlStartDttm;
    private String trxCtrlEndDttm;
    private String linkTrxTypeCd;
    private String linkCtrlFqn;
    private String chlCtrlListTypeCd;
    private String chlCtrlList;
    private String branchCtrlListTypeCd;
    private String branchCtrlList;
    private String userCtrlListTypeCd;
    private String userCtrlList;
    private String ipCtrlListTypeCd;
    private String ipCtrlList;
    private boolean hdayTrxUseYn;
    private boolean edayTrxUseYn;
    private boolean linkTrxUseYn;
    private boolean dtchgCtrlSkipYn;
    private boolean imgLogSkipYn;
    private boolean trxLogSkipYn;
    private String bizLogTrxTypeCd;
    /**
     * Set only by a database load; useCachedParams does not copy it, and equals, hashCode and
     * toString leave it out.
     */
    private DefaultGroupParameter groupParameter;
    /**
     * After a cache hit this is the same list object as the cached instance's list, not a copy.
     */
    private List<DefaultInterfaceMapping> interfaceMappings = new ArrayList<>();

    /**
     * Compiled patterns, one per dotted IPv4 part of logfIp, built by resetServiceLogLevelPattern;
     * any size other than four makes the IP check fall back to logLv.
     */
    private List<Pattern> logfIpPatterns = new ArrayList<>();

    public static final String LOGF_TYPE_CD_NONE = "0"; // 로그 파일 로깅 레벨 지정 없음
    public static final String LOGF_TYPE_CD_IP = "1"; // 클라이언트 IP 주소에 따른 로그 파일 로깅 레벨 (사전에 서비스 별로 Patten 생성)
    public static final String LOGF_TYPE_CD_BRANCH = "2"; // 사용자 계정의 영업점 번호에 따른 로그 파일 로깅 레벨

    /** TRX_CTRL_CD 디폴트 */
    public static final int TRX_CTRL_CD_NORMAL = 0;
    /** 시스템오류 정지 */
    public static final int TRX_CTRL_CD_SYSTEM_ERROR = 1;
    /** 시스템 Busy */
    public static final int TRX_CTRL_CD_SYSTEM_IS_BUSY = 2;
    /** 시스템점검 정지 */
    public static final int TRX_CTRL_CD_SYSTEM_CHECK = 3;
    /** 연결거래 오류 정지 */
    public static final int TRX_CTRL_CD_INTERFACE_ERROR = 4;
    /** Response Delay */
    public static final int TRX_CTRL_CD_RESPONSE_DELAY = 5;
    /** 거래오류 누적에 의한 정지 */
    public static final int TRX_CTRL_CD_ERROR_ACCUMULATION = 6;
    /** 거래 긴급 정지 */
    public static final int TRX_CTRL_CD_APPLICATION_CHECK = 7;
    /** 정지시작시간/정지종료시간 */
    public static final int TRX_CTRL_CD_DISABLE_BETWEEN_PERIOD = 8;
    /** 사용안함 */
    public static final String CTRL_TYPE_CD_NOT_USED = "0";
    /** 사용목록 */
    public static final String CTRL_TYPE_CD_ENABLE_LIST = "1";
    /** 미사용목록 */
    public static final String CTRL_TYPE_CD_DISABLE_LIST = "2";

    /**
     * 멀티태넌시 :Default DomainId 사용
     */
    @Override
    public void loadControlParameters(DataSource datasource, String trxCd, String serviceName, String operationName) {
        // Same checks as the domain overload, applied before delegating under the fixed domain
        // "DEFAULT", which is also the domain that the three-argument clearCache removes from.
        Assert.notNull(datasource, "datasource can not be null.");
        Assert.hasText(trxCd, "trxCd can not be null or empty.");
        loadControlParameters(datasource, "DEFAULT", trxCd, serviceName, operationName);
    }

    /**
     * ONLINE 제어 파라미터 로드- 멀티태넌시
     */
    public void loadControlParameters(DataSource datasource, String domainId, String trxCd, String serviceName,
            String operationName) {
        Assert.notNull(datasource, "datasource can not be null.");
        Assert.hasText(domainId, "domainId can not be null or empty.");
        Assert.hasText(trxCd, "trxCd can not be null or empty.");
        logger.debug("load control paramter - domainId : {}, trxCd : {}", domainId, trxCd);
        // A current context means the running request may already carry loaded parameters, which
        // the next step checks.
        Context context = ContextTrace.getCurrentContext();

        if (context != null) {
            // Only trxCd is compared, not the domain. When it matches, that object's fields are
            // copied and neither the map nor the database is used; the cast requires the context
            // to hold this implementation class.
            DefaultControlParameters cntrParam = DefaultApplicationContext.getBxmSvcParam();
            if (cntrParam != null && trxCd.equals(cntrParam.getTrxCd())) {
                useCachedParams((DefaultControlParametersImpl) cntrParam);
                return; // 이미 로딩되어 있는 경우, 로딩 작업을 수행하지 않는다.
            }
        }

        DefaultControlParametersImpl cachedParameters = null;

        // On a map hit, fields are copied from the cached instance, sharing its lists; no query
        // runs and nothing is put back into the map.
        if ((cachedParameters = cachedControlParameters.get(domainId + "." + trxCd)) != null) {
            useCachedParams(cachedParameters);
        } else {
            // 파라미터 로딩을 위한 기본값(Default) 설정
            useDefaultParams(domainId, trxCd);

            // Declared outside the try so the finally block can close whichever of the three
            // resources got opened.
            Connection con = null;
            PreparedStatement pstmt = null;
            ResultSet rset = null;
            String logLevel = null;

            try {
                con = datasource.getConnection();
                pstmt = con.prepareStatement(LOAD_CONTROL_PARAMS_SQL);

                pstmt.setString(1, domainId);
                pstmt.setString(2, trxCd);

                // Both placeholders are bound before execution: first domainId, then trxCd,
                // matching the WHERE clause order.
                rset = pstmt.executeQuery();

                // Zero rows is an error. The BXME31000 exception passes the outer catch unchanged,
                // and because the put at the end is skipped, the next call queries again. The
                // defaults from useDefaultParams remain on this instance.
                if (!rset.next()) {
                    String errMsg = String.format("BXM_TRX_INFO Record not found. domainId [%s], trxCd [%s]", domainId,
                            trxCd);
                    logger.warn(errMsg);
                    throw new DefaultRuntimeException("BXME31000", errMsg);
                }

                // i walks the SELECT list by position from 1 to 37; adding a column to the SQL
                // without adding a read here shifts every later field by one.
                int i = 1;
                this.domainId = rset.getString(i++);
                this.trxCd = rset.getString(i++);
                this.trxNm = rset.getString(i++);
                this.appId = rset.getString(i++);
                this.svcNm = rset.getString(i++);
                this.opNm = rset.getString(i++);

                // Only exactly "Y" gives true, so "y", "N" and null all give false; the six flags
                // read at the end follow the same rule.
                this.frcdTranYn = ("Y".equals(rset.getString(i++)));

                // Text that isDigit accepts is parsed, and anything it rejects sets -1. A digit
                // string too large for an int, such as "3000000000", makes parseInt throw; the
                // error is logged and the -1 set by useDefaultParams stays.
                String frcdTimeoutMillsStr = rset.getString(i++);
                if (StringUtils.isDigit(frcdTimeoutMillsStr)) {
                    try {
                        frcdTimeoutMills = Integer.parseInt(frcdTimeoutMillsStr);
                    } catch (NumberFormatException nfe) {
                        logger.warn("can not apply registered service [{}] forced timeout.", trxCd, nfe);
                    }
                } else {
                    frcdTimeoutMills = -1;
                }

                // Same parse rule as the timeout: rejected text gives -1, and an int overflow
                // keeps the -1 from useDefaultParams.
                String outputMsgMaxLenStr = rset.getString(i++);
                if (StringUtils.isDigit(outputMsgMaxLenStr)) {
                    try {
                        outputMsgMaxLen = Integer.parseInt(outputMsgMaxLenStr);
                    } catch (NumberFormatException nfe) {
                        logger.warn("can not apply registered service [{}] forced timeout.", trxCd, nfe);
                    }
                } else {
                    outputMsgMaxLen = -1;
                }

                // Blank text, or "DEFAULT" in any letter case, leaves logLv unchanged. Other text
                // is upper-cased and looked up as an ApplicationLogLevel constant, so "info" is
                // looked up as "INFO". An unknown name is logged and also leaves logLv unchanged.
                logLevel = rset.getString(i++);
                if (StringUtils.hasText(logLevel) && !"DEFAULT".equals(logLevel.toUpperCase())) {
                    try {
                        logLv = Enum.valueOf(ApplicationLogLevel.class, logLevel.toUpperCase());
                    } catch (IllegalArgumentException ie) {
                        logger.warn("can not apply registered service [{}] default loglevel.", trxCd, ie);
                    }
                }

                this.bizLogTrxTypeCd = rset.getString(i++);
                // Comes from a CASE expression, so it is "0" rather than null when the column is
                // NULL.
                this.logfTypeCd = rset.getString(i++);
                // The log-file level follows the same blank, "DEFAULT" and unknown-name rules as
                // logLv and stays unchanged in those cases.
                logLevel = rset.getString(i++);
                if (StringUtils.hasText(logLevel) && !"DEFAULT".equals(logLevel.toUpperCase())) {

                    try {
                        logfLogLv = Enum.valueOf(ApplicationLogLevel.class, logLevel.toUpperCase());
                    } catch (IllegalArgumentException ie) {
                        logger.warn("can not apply registered service trxCd :[{}], logfLogLvNm : [{}].",
                                new Object[]{trxCd, logLevel, ie});
                    }
                }

                this.logfIp = rset.getString(i++);
                // Branch and terminal numbers are stripped of all whitespace, so header values
                // must match the stripped form; " 01 23" is stored as "0123".
                this.logfBranchNo = StringUtils.trimAllWhitespace(rset.getString(i++));
                this.logfTerminalNo = StringUtils.trimAllWhitespace(rset.getString(i++));
                this.daySuspStartTime = rset.getString(i++);
                this.daySuspEndTime = rset.getString(i++);
                this.trxCtrlCd = rset.getString(i++);
                this.trxCtrlStartDttm = rset.getString(i++);
                this.trxCtrlEndDttm = rset.getString(i++);
                this.linkTrxTypeCd = rset.getString(i++);
                this.linkCtrlFqn = rset.getString(i++);
                this.chlCtrlListTypeCd = rset.getString(i++);
                this.chlCtrlList = rset.getString(i++);
                this.branchCtrlListTypeCd = rset.getString(i++);
                this.branchCtrlList = rset.getString(i++);
                this.userCtrlListTypeCd = rset.getString(i++);
                this.userCtrlList = rset.getString(i++);
                this.ipCtrlListTypeCd = rset.getString(i++);
                this.ipCtrlList = rset.getString(i++);
                // Each remaining flag is true only for the exact text "Y".
                this.hdayTrxUseYn = ("Y".equals(rset.getString(i++)));
                this.edayTrxUseYn = ("Y".equals(rset.getString(i++)));
                this.linkTrxUseYn = ("Y".equals(rset.getString(i++)));
                this.dtchgCtrlSkipYn = ("Y".equals(rset.getString(i++)));
                this.imgLogSkipYn = ("Y".equals(rset.getString(i++)));
                this.trxLogSkipYn = ("Y".equals(rset.getString(i++)));

                // 로그 레벨 분류를 위한 Pattern 리스트 생성
                resetServiceLogLevelPattern(logfIp);

                // 거래 전문 인터페이스 매핑 정보 로딩
                interfaceMappings = DefaultInterfaceMapping.loadInterfaceMappings(datasource, domainId, trxCd);

                // 그룹 제어 적용
                groupParameter = DefaultGroupParameter.getGroupParameter(datasource, domainId, trxCd);
                // Group settings are applied after the row, so a group's control code and timeout
                // override the table values, including the timeout's -1 default.
                if (groupParameter != null) {

                    logger.debug("Apply online group control parameter. Group Parameter: [{}]", groupParameter);
                    trxCtrlCd = groupParameter.getTrxCtrlCd();
                    frcdTimeoutMills = groupParameter.getFrcdTimeoutMills();
                }

            } catch (DefaultRuntimeException e) {
                // Rethrown unchanged so that the BXME31000 not-found code, and any other
                // DefaultRuntimeException raised inside the try, keeps its code.
                throw e;
            } catch (Throwable th) {
                // Every other failure, including SQL errors and JVM Errors, is wrapped as
                // BXME30000 with the original cause attached.
                String errMsg = String.format(
                        "load service control parameters for (domainId [%s], trxCd [%s])is failed.", domainId, trxCd);
                logger.warn("Error Message : {}.", errMsg, th);
                throw new DefaultRuntimeException("BXME30000", errMsg, th);
            } finally {
                // Closes the result set, then the statement, then the connection, each in its own
                // try so a failing close does not skip the others; close failures are discarded.
                if (rset != null) {
                    try {
                        rset.close();
                    } catch (Exception e) {
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (Exception e) {
                    }
                }

                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached only when no exception escaped, so only a complete load is cached; the map
            // then holds this very instance, not a copy.
            cachedControlParameters.put(domainId + "." + trxCd, this);
        }
    }

    @Override
    public String getApplicationName() {
        // Returns appId, the BXM_APP_ID column, the same field getAppId returns.
        return this.appId;
    }

    @Override
    public String getServiceName() {
        // Same field as getSvcNm.
        return this.svcNm;
    }

    @Override
    public String getOperationName() {
        // Same field as getOpNm.
        return this.opNm;
    }

    @Override
    public ApplicationLogLevel getAppliedLogLevel(String remoteAddr) {

        // An empty address, or a log-file type other than the IP type, returns the base level
        // without any pattern work.
        if (!StringUtils.hasText(remoteAddr)) {
            return logLv;
        }

        if (!LOGF_TYPE_CD_IP.equals(this.logfTypeCd)) {
            return logLv;
        }

        String[] addrTokens = StringUtils.tokenizeToStringArray(remoteAddr, ".");
        Pattern[] patterns = this.logfIpPatterns.toArray(new Pattern[this.logfIpPatterns.size()]);

        if (patterns.length != 4 || addrTokens.length != 4) {
            return logLv;
        }

        if (patterns[0].matcher(addrTokens[0]).matches() && patterns[1].matcher(addrTokens[1]).matches()
                && patterns[2].matcher(addrTokens[2]).matches() && patterns[3].matcher(addrTokens[3]).matches()) {
            return logfLogLv;
        }

        return logLv;
    }

    @Override
    public ApplicationLogLevel getAppliedLogLevel(ContextHeader header) {

        // A missing or "0" type keeps the base level, and so does a missing log-file level.
        if (!StringUtils.hasLength(logfTypeCd) || LOGF_TYPE_CD_NONE.equals(logfTypeCd)) {
            return logLv;
        }

        if (logfLogLv == null) {
            return logLv;
        }

        // The header must be a DefaultSystemHeader; any other ContextHeader type fails this cast
        // with ClassCastException.
        DefaultSystemHeader dsHeader = (DefaultSystemHeader) header;

        // The IP type delegates to the address-based overload, using the header's client IP.
        if (LOGF_TYPE_CD_IP.equals(logfTypeCd)) {
            return getAppliedLogLevel(dsHeader.getClientIp());
        }

        // Any other type code, such as "2", compares branch and terminal numbers. Both header
        // values must be non-empty and equal the stored, whitespace-stripped values; stored "0123"
        // and "45" match only a header carrying exactly "0123" and "45".
        if (StringUtils.hasLength(dsHeader.getTrxBranchNo()) && StringUtils.hasLength(dsHeader.getTrxTerminalNo())
                && dsHeader.getTrxBranchNo().equals(this.logfBranchNo)
                && dsHeader.getTrxTerminalNo().equals(this.logfTerminalNo)) {
            return logfLogLv;
        }

        return logLv;
    }

    @Override
    public String getAuditLevelString() {
        // Not supported here, like the availability, suspend, auth, branch-suspend and lock
        // queries below; each of them throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public int getForcedTimeout() {
        // Same value as getFrcdTimeoutMills, including the group override and the -1 default.
        return frcdTimeoutMills;
    }

    @Override
    public Date getTranAvailalbeBegin() {
        // Availability and suspend times are not kept by this class; the DAY_SUSP_* and
        // TRX_CTRL_*_DTTM texts are available only through their own string getters.
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public Date getTranAvailableEnd() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public Date getTranSuspendBegin() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public Date getTranSuspendEnd() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public boolean isAuthCheck() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public boolean isBranSuspend() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    @Override
    public boolean isForcedTransactional() {
        // Same value as isFrcdTranYn.
        return frcdTranYn;
    }

    @Override
    public boolean isTrLock() {
        throw new UnsupportedOperationException("Not supported by current header");
    }

    /**
     * Empties the map shared by all instances, so every later load for any domain queries the
     * database again; objects that already copied from the cache keep their values.
     */
    public void clearCache() {
        logger.debug("clearing control parameter cache");
        cachedControlParameters.clear();
    }

    public void clearCache(String trxCd, String serviceName, String operationName) {
        logger.debug("clearing control parameter cache for {}", trxCd);
        // Maps to the "DEFAULT" domain used by the four-argument load; the service and operation
        // names play no part in the key.
        clearCache("DEFAULT", trxCd, "", "");
    }

    public void clearCache(String domainId, String trxCd, String serviceName, String operationName) {
        logger.debug("clearing control parameter cache for (domainId [{}], trxCd [{}])", domainId, trxCd);
        // Removes only the "domainId.trxCd" entry; the service and operation names are ignored.
        cachedControlParameters.remove(domainId + "." + trxCd);
    }

    /*
     * init 시 인스턴스 변수 설정 작업을 지원하기 위한 함수.
     */
    private void resetServiceLogLevelPattern(String logfIp) {

        // With no logfIp the pattern list stays empty, which the IP check treats as no match.
        if (!StringUtils.hasLength(logfIp)) {
            return;
        }
        /*
         * 최대 4단계로 구분된 IPV4에 한해 전체(*) 와 특정 숫자를 포함한 패턴 처리 최대 단계 및 IPV6를
         * 지원하려면 기능 개선이 필요함
         */
        try {
            String[] applyTokens = StringUtils.tokenizeToStringArray(logfIp, ".");

            // Exactly four dotted parts are required; "10.1.*" gives three, logs a warning and
            // leaves the list empty.
            if (applyTokens.length != 4) {
                logger.warn("can not apply registered service [{}] ip pattern.", trxCd);
                return;
            }

            for (String token : applyTokens) {
                // Each "*" becomes a group of one to three digits, and the rest of the token is
                // used as a regex as it stands, so a part like "1[0-5]" matches 10 through 15.
                // Patterns are appended, which works because useDefaultParams has just replaced
                // the list with a new one.
                logfIpPatterns.add(Pattern.compile(StringUtils.replace(token, "*", "(\\d{1,3})")));
            }

        } catch (Throwable th) {
            // A token that fails to compile stops the loop after the earlier parts were added,
            // leaving for example two patterns; getAppliedLogLevel then sees a size other than
            // four and returns logLv.
            logger.warn("can not apply registered service [{}] ip pattern.", trxCd, th);
        }
    }

    private void useCachedParams(DefaultControlParametersImpl cachedParams) {
        // Copies every loaded field except groupParameter. The pattern and mapping lists are
        // assigned by reference, so this instance and the source share the same list objects.
        this.domainId = cachedParams.domainId;
        this.trxCd = cachedParams.trxCd;
        this.appId = cachedParams.appId;
        this.svcNm = cachedParams.svcNm;
        this.opNm = cachedParams.opNm;
        this.trxNm = cachedParams.trxNm;
        this.frcdTranYn = cachedParams.frcdTranYn;
        this.frcdTimeoutMills = cachedParams.frcdTimeoutMills;
        this.outputMsgMaxLen = cachedParams.outputMsgMaxLen;
        this.logLv = cachedParams.logLv;
        this.logfTypeCd = cachedParams.logfTypeCd;
        this.logfLogLv = cachedParams.logfLogLv;
        this.logfIp = cachedParams.logfIp;
        this.logfBranchNo = cachedParams.logfBranchNo;
        this.logfTerminalNo = cachedParams.logfTerminalNo;
        this.daySuspStartTime = cachedParams.daySuspStartTime;
        this.daySuspEndTime = cachedParams.daySuspEndTime;
        this.trxCtrlCd = cachedParams.trxCtrlCd;
        this.trxCtrlStartDttm = cachedParams.trxCtrlStartDttm;
        this.trxCtrlEndDttm = cachedParams.trxCtrlEndDttm;
        this.linkTrxTypeCd = cachedParams.linkTrxTypeCd;
        this.linkCtrlFqn = cachedParams.linkCtrlFqn;
        this.chlCtrlListTypeCd = cachedParams.chlCtrlListTypeCd;
        this.chlCtrlList = cachedParams.chlCtrlList;
        this.branchCtrlListTypeCd = cachedParams.branchCtrlListTypeCd;
        this.branchCtrlList = cachedParams.branchCtrlList;
        this.userCtrlListTypeCd = cachedParams.userCtrlListTypeCd;
        this.userCtrlList = cachedParams.userCtrlList;
        this.ipCtrlListTypeCd = cachedParams.ipCtrlListTypeCd;
        this.ipCtrlList = cachedParams.ipCtrlList;
        this.hdayTrxUseYn = cachedParams.hdayTrxUseYn;
        this.edayTrxUseYn = cachedParams.edayTrxUseYn;
        this.linkTrxUseYn = cachedParams.linkTrxUseYn;
        this.dtchgCtrlSkipYn = cachedParams.dtchgCtrlSkipYn;
        this.imgLogSkipYn = cachedParams.imgLogSkipYn;
        this.trxLogSkipYn = cachedParams.trxLogSkipYn;
        this.logfIpPatterns = cachedParams.logfIpPatterns;
        this.bizLogTrxTypeCd = cachedParams.bizLogTrxTypeCd;
        this.interfaceMappings = cachedParams.interfaceMappings;
    }

    private void useDefaultParams(String domainId, String trxCd) {

        // Resets the fields that the row read may not overwrite, using values that match the SQL
        // CASE defaults. logLv and logfLogLv are not reset, so when their columns are blank or
        // "DEFAULT" they keep any earlier value on this instance; the other text fields are all
        // overwritten by the row read.
        this.domainId = domainId;
        this.trxCd = trxCd;
        this.frcdTranYn = false;
        this.frcdTimeoutMills = -1;
        this.outputMsgMaxLen = -1;
        this.hdayTrxUseYn = false;
        this.edayTrxUseYn = false;
        this.linkTrxUseYn = false;
        this.dtchgCtrlSkipYn = false;
        this.imgLogSkipYn = false;
        this.trxLogSkipYn = false;

        this.logfTypeCd = LOGF_TYPE_CD_NONE;
        // Stores TRX_CTRL_CD_NORMAL as the text "0", the same form the table column uses.
        this.trxCtrlCd = TRX_CTRL_CD_NORMAL + "";
        this.chlCtrlListTypeCd = CTRL_TYPE_CD_NOT_USED;
        this.branchCtrlListTypeCd = CTRL_TYPE_CD_NOT_USED;
        this.userCtrlListTypeCd = CTRL_TYPE_CD_NOT_USED;
        this.ipCtrlListTypeCd = CTRL_TYPE_CD_NOT_USED;
        // "B" matches the CASE default for LINK_TRX_TYPE_CD.
        this.linkTrxTypeCd = "B";
        // New lists, so patterns from an earlier load are not appended to, and so a list shared
        // with a cached instance is not modified.
        this.interfaceMappings = new ArrayList<>();
        this.logfIpPatterns = new ArrayList<>();
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    /**
     * Setters change only this object; the map key under which it may be stored is not updated.
     */
    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getSvcNm() {
        return svcNm;
    }

    public void setSvcNm(String svcNm) {
        this.svcNm = svcNm;
    }

    @Override
    public String getOpNm() {
        return opNm;
    }

    public void setOpNm(String opNm) {
        this.opNm = opNm;
    }

    @Override
    public String getTrxCd() {
        return trxCd;
    }

    public void setTrxCd(String trxCd) {
        this.trxCd = trxCd;
    }

    @Override
    public String getTrxNm() {
        return trxNm;
    }

    public void setTrxNm(String trxNm) {
        this.trxNm = trxNm;
    }

    public String getLinkTrxTypeCd() {
        return linkTrxTypeCd;
    }

    public void setLinkTrxTypeCd(String linkTrxTypeCd) {
        this.linkTrxTypeCd = linkTrxTypeCd;
    }

    public String getLinkCtrlFqn() {
        return linkCtrlFqn;
    }

    public void setLinkCtrlFqn(String linkCtrlFqn) {
        this.linkCtrlFqn = linkCtrlFqn;
    }

    @Override
    public boolean isFrcdTranYn() {
        return frcdTranYn;
    }

    public void setFrcdTranYn(boolean frcdTranYn) {
        this.frcdTranYn = frcdTranYn;
    }

    @Override
    public int getFrcdTimeoutMills() {
        return frcdTimeoutMills;
    }

    public void setFrcdTimeoutMills(int frcdTimeoutMills) {
        this.frcdTimeoutMills = frcdTimeoutMills;
    }

    @Override
    public int getOutputMsgMaxLen() {
        return outputMsgMaxLen;
    }

    public void setOutputMsgMaxLen(int outputMsgMaxLen) {
        this.outputMsgMaxLen = outputMsgMaxLen;
    }

    @Override
    public ApplicationLogLevel getLogLv() {
        return logLv;
    }

    public void setLogLv(ApplicationLogLevel logLv) {
        this.logLv = logLv;
    }

    @Override
    public String getLogfTypeCd() {
        return logfTypeCd;
    }

    /**
     * Expected to be one of the LOGF_TYPE_CD_* codes; any other non-empty code except "0" and "1"
     * makes getAppliedLogLevel(ContextHeader) use the branch/terminal check.
     */
    public void setLogfTypeCd(String logfTypeCd) {
        this.logfTypeCd = logfTypeCd;
    }

    @Override
    public ApplicationLogLevel getLogfLogLv() {
        return logfLogLv;
    }

    public void setLogfLogLv(ApplicationLogLevel logfLogLv) {
        this.logfLogLv = logfLogLv;
    }

    @Override
    public String getLogfIp() {
        return logfIp;
    }

    public void setLogfIp(String logfIp) {
        // Setting logfIp here does not rebuild logfIpPatterns; only a database load compiles them,
        // so the IP check keeps using the old patterns.
        this.logfIp = logfIp;
    }

    @Override
    public String getLogfBranchNo() {
        return logfBranchNo;
    }

    public void setLogfBranchNo(String logfBranchNo) {
        this.logfBranchNo = logfBranchNo;
    }

    @Override
    public String getLogfTerminalNo() {
        return logfTerminalNo;
    }

    public void setLogfTerminalNo(String logfTerminalNo) {
        this.logfTerminalNo = logfTerminalNo;
    }

    @Override
    public String getDaySuspStartTime() {
        return daySuspStartTime;
    }

    public void setDaySuspStartTime(String daySuspStartTime) {
        this.daySuspStartTime = daySuspStartTime;
    }

    @Override
    public String getDaySuspEndTime() {
        return daySuspEndTime;
    }

    public void setDaySuspEndTime(String daySuspEndTime) {
        this.daySuspEndTime = daySuspEndTime;
    }

    @Override
    public String getTrxCtrlCd() {
        return trxCtrlCd;
    }

    /**
     * Replaces the value that a group parameter may have set during loading.
     */
    public void setTrxCtrlCd(String trxCtrlCd) {
        this.trxCtrlCd = trxCtrlCd;
    }

    @Override
    public String getTrxCtrlStartDttm() {
        return trxCtrlStartDttm;
    }

    public void setTrxCtrlStartDttm(String trxCtrlStartDttm) {
        this.trxCtrlStartDttm = trxCtrlStartDttm;
    }

    @Override
    public String getTrxCtrlEndDttm() {
        return trxCtrlEndDttm;
    }

    public void setTrxCtrlEndDttm(String trxCtrlEndDttm) {
        this.trxCtrlEndDttm = trxCtrlEndDttm;
    }

    @Override
    public String getChlCtrlListTypeCd() {
        return chlCtrlListTypeCd;
    }

    public void setChlCtrlListTypeCd(String chlCtrlListTypeCd) {
        this.chlCtrlListTypeCd = chlCtrlListTypeCd;
    }

    @Override
    public String getChlCtrlList() {
        return chlCtrlList;
    }

    public void setChlCtrlList(String chlCtrlList) {
        this.chlCtrlList = chlCtrlList;
    }

    @Override
    public String getBranchCtrlListTypeCd() {
        return branchCtrlListTypeCd;
    }

    public void setBranchCtrlListTypeCd(String branchCtrlListTypeCd) {
        this.branchCtrlListTypeCd = branchCtrlListTypeCd;
    }

    @Override
    public String getBranchCtrlList() {
        return branchCtrlList;
    }

    public void setBranchCtrlList(String branchCtrlList) {
        this.branchCtrlList = branchCtrlList;
    }

    @Override
    public String getUserCtrlListTypeCd() {
        return userCtrlListTypeCd;
    }

    public void setUserCtrlListTypeCd(String userCtrlListTypeCd) {
        this.userCtrlListTypeCd = userCtrlListTypeCd;
    }

    @Override
    public String getUserCtrlList() {
        return userCtrlList;
    }

    public void setUserCtrlList(String userCtrlList) {
        this.userCtrlList = userCtrlList;
    }

    @Override
    public String getIpCtrlListTypeCd() {
        return ipCtrlListTypeCd;
    }

    public void setIpCtrlListTypeCd(String ipCtrlListTypeCd) {
        this.ipCtrlListTypeCd = ipCtrlListTypeCd;
    }

    @Override
    public String getIpCtrlList() {
        return ipCtrlList;
    }

    public void setIpCtrlList(String ipCtrlList) {
        this.ipCtrlList = ipCtrlList;
    }

    @Override
    public boolean isHdayTrxUseYn() {
        return hdayTrxUseYn;
    }

    public void setHdayTrxUseYn(boolean hdayTrxUseYn) {
        this.hdayTrxUseYn = hdayTrxUseYn;
    }

    @Override
    public boolean isEdayTrxUseYn() {
        return edayTrxUseYn;
    }

    public void setEdayTrxUseYn(boolean edayTrxUseYn) {
        this.edayTrxUseYn = edayTrxUseYn;
    }

    @Override
    public boolean isLinkTrxUseYn() {
        return linkTrxUseYn;
    }

    public void setLinkTrxUseYn(boolean linkTrxUseYn) {
        this.linkTrxUseYn = linkTrxUseYn;
    }

    @Override
    public boolean isDtchgCtrlSkipYn() {
        return dtchgCtrlSkipYn;
    }

    public void setDtchgCtrlSkipYn(boolean dtchgCtrlSkipYn) {
        this.dtchgCtrlSkipYn = dtchgCtrlSkipYn;
    }

    @Override
    public boolean isImgLogSkipYn() {
        return imgLogSkipYn;
    }

    public void setImgLogSkipYn(boolean imgLogSkipYn) {
        this.imgLogSkipYn = imgLogSkipYn;
    }

    @Override
    public boolean isTrxLogSkipYn() {
        return trxLogSkipYn;
    }

    public void setTrxLogSkipYn(boolean trxLogSkipYn) {
        this.trxLogSkipYn = trxLogSkipYn;
    }

    public List<Pattern> getLogfIpPatterns() {
        // Returns the live list, which may be shared with a cached instance; changing it affects
        // every object that copied from that cache entry.
        return logfIpPatterns;
    }

    public void setLogfIpPatterns(List<Pattern> logfIpPatterns) {
        this.logfIpPatterns = logfIpPatterns;
    }

    public String getBizLogTrxTypeCd() {
        return bizLogTrxTypeCd;
    }

    public void setBizLogTrxTypeCd(String bizLogTrxTypeCd) {
        this.bizLogTrxTypeCd = bizLogTrxTypeCd;
    }

    public List<DefaultInterfaceMapping> getInterfaceMappings() {
        // Returns the live list, which may be shared with a cached instance, as with the patterns.
        return interfaceMappings;
    }

    public void setInterfaceMappings(List<DefaultInterfaceMapping> interfaceMappings) {
        this.interfaceMappings = interfaceMappings;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over the same fields equals compares, with 1231/1237
        // for booleans, as Boolean.hashCode uses. interfaceMappings and groupParameter are left
        // out of both methods, so objects that differ only there are equal and hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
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
        result = prime * result + ((linkTrxTypeCd == null) ? 0 : linkTrxTypeCd.hashCode());
        result = prime * result + ((linkCtrlFqn == null) ? 0 : linkCtrlFqn.hashCode());
        result = prime * result + ((userCtrlList == null) ? 0 : userCtrlList.hashCode());
        result = prime * result + ((userCtrlListTypeCd == null) ? 0 : userCtrlListTypeCd.hashCode());
        result = prime * result + ((ipCtrlList == null) ? 0 : ipCtrlList.hashCode());
        result = prime * result + ((ipCtrlListTypeCd == null) ? 0 : ipCtrlListTypeCd.hashCode());
        result = prime * result + ((trxCtrlStartDttm == null) ? 0 : trxCtrlStartDttm.hashCode());
        result = prime * result + ((bizLogTrxTypeCd == null) ? 0 : bizLogTrxTypeCd.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance of a subclass is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        DefaultControlParametersImpl other = (DefaultControlParametersImpl) obj;
        if (domainId == null) {
            if (other.domainId != null)
                return false;
        } else if (!domainId.equals(other.domainId))
            return false;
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
        // Enum levels compare by reference, which for enum constants is the same as value
        // equality.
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
        // Pattern does not override equals, so these lists are equal only when they hold the same
        // Pattern objects, such as lists shared through useCachedParams; two separate loads with
        // the same logfIp differ here.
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
        if (ipCtrlList == null) {
            if (other.ipCtrlList != null)
                return false;
        } else if (!ipCtrlList.equals(other.ipCtrlList))
            return false;
        if (ipCtrlListTypeCd == null) {
            if (other.ipCtrlListTypeCd != null)
                return false;
        } else if (!ipCtrlListTypeCd.equals(other.ipCtrlListTypeCd))
            return false;
        if (trxCtrlStartDttm == null) {
            if (other.trxCtrlStartDttm != null)
                return false;
        } else if (!trxCtrlStartDttm.equals(other.trxCtrlStartDttm))
            return false;
        if (bizLogTrxTypeCd == null) {
            if (other.bizLogTrxTypeCd != null)
                return false;
        } else if (!bizLogTrxTypeCd.equals(other.bizLogTrxTypeCd))
            return false;
        // Reached only when every compared field matches.
        return true;
    }

    @Override
    public String toString() {
        // Both lists are cut to at most their first 10 elements to keep the text bounded; a list
        // of 3 items shows all 3.
        int maxLen = 10;
        StringBuilder builder = new StringBuilder();
        builder.append("DefaultControlParametersImpl [appId=");
        builder.append(appId);
        builder.append(", svcNm=");
        builder.append(svcNm);
        builder.append(", opNm=");
        builder.append(opNm);
        builder.append(", domainId=");
        builder.append(domainId);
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
        builder.append(", trxCtrlStartDttm=");
        builder.append(trxCtrlStartDttm);
        builder.append(", trxCtrlEndDttm=");
        builder.append(trxCtrlEndDttm);
        builder.append(", linkTrxTypeCd=");
        builder.append(linkTrxTypeCd);
        builder.append(", linkCtrlFqn=");
        builder.append(linkCtrlFqn);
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
        builder.append(", ipCtrlListTypeCd=");
        builder.append(ipCtrlListTypeCd);
        builder.append(", ipCtrlList=");
        builder.append(ipCtrlList);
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
        builder.append(", bizLogTrxTypeCd=");
        builder.append(bizLogTrxTypeCd);
        builder.append(", interfaceMappings=");
        builder.append(interfaceMappings != null ? interfaceMappings.subList(0, Math.min(interfaceMappings.size(), maxLen)) : null);
        builder.append(", logfIpPatterns=");
        builder.append(logfIpPatterns != null ? logfIpPatterns.subList(0, Math.min(logfIpPatterns.size(), maxLen)) : null);
        builder.append("]");
        return builder.toString();
    }

}
