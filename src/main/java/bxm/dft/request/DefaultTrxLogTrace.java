/*
 * Records one audit row per request in day-partitioned log tables through plain JDBC, and records
 * one error row when processing fails. initTrxLog checks the header's data container for the
 * system-common, business-date and service-parameter entries, builds a DefaultTrxLogImpl from them
 * and the header, and stores it under BXM_TRX_LOG. insertAppLogTx later reads that record back and
 * inserts it into BXM_LOG_TRX_NN, where NN is the two-digit day taken from the business date. The
 * public insertAppLogEr creates any missing SVC_PARAM and TRX_LOG entries and then inserts into
 * BXM_LOG_ERR_NN with the error code, message text, stack trace and SQL error code. All three
 * public entry points do nothing when the "bxm.dft.system.create.trxlog" setting is not "true";
 * insertAppLogTx also needs initTrxLog to have run first.
 */
package bxm.dft.request;

import static bxm.dft.defs.CommDataContainerDefinitions.BXM_BIZ_DATE;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_ERR_LOG;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_SVC_PARAM;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_SYSTEM_COMM;
import static bxm.dft.defs.CommDataContainerDefinitions.BXM_TRX_LOG;

import bxm.common.Context;
import bxm.common.ContextTrace;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.context.das.SqlExceptionTranslator;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.common.util.DefaultAssert;
import bxm.dft.common.util.DefaultSystemUtils;
import bxm.dft.context.DefaultMessage;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.DefaultTrxLog;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.context.impl.DefaultTrxLogImpl;
import bxm.dft.util.BusinessDateUtils;
import bxm.dft.util.impl.BusinessDateImpl;
import bxm.instance.NestedCheckedException;
import bxm.instance.NestedRuntimeException;
import bxm.omm.root.IOmmObject;
import bxm.request.EnableDomainContextHeader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper with no instance state: everything a call needs comes from its arguments and
 * the header's data container, so concurrent requests share only the static formatters and SQL
 * text.
 */
public class DefaultTrxLogTrace {
    private static Logger logger = LoggerFactory.getLogger(DefaultTrxLogTrace.class);

    /** Server-Side Application Datasource Name */
    public static final String APP_DATASOURCE_NAME = "MainDS";

    /**
     * Shared formatters used by every call on every thread: dateForm gives the eight-digit SYS_DT,
     * dttmForm the readable LOG_OCCUR_DTTM, and msgDttmForm the compact seventeen-digit
     * RES_MSG_DTTM.
     */
    private static final ThreadSafeSimpleDateFormat dateForm    = new ThreadSafeSimpleDateFormat("yyyyMMdd");
    private static final ThreadSafeSimpleDateFormat dttmForm    = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final ThreadSafeSimpleDateFormat msgDttmForm = new ThreadSafeSimpleDateFormat("yyyyMMddHHmmssSSS");

    /*
     * Prepared Statement of Insert SQL
     */
    private static final String INSERT_APLOGTX_SQL_FRAG = "INSERT INTO BXM_LOG_TRX_";
    /**
     * Column list and placeholders for the success table: 33 columns and 33 markers, in exactly
     * the order insertAppLogTx binds them. The table name is the fragment plus dForm's two-digit
     * day, so day 7 gives "INSERT INTO BXM_LOG_TRX_07 ( DOMAIN_ID ...". Adding a column means
     * changing both halves and the binding sequence together.
     */
    private static final String INSERT_CHAR_APLOGTX_SQL =
        " ( DOMAIN_ID, GUID, LINK_SEQ, LOG_SEQ, TRX_CD, TRX_TYPE_CD  "
            + ", SYS_CD, NODE_NO, NODE_NAME, CHL_TYPE_CD, SCREEN_ID  "
            + ", CC_ID, TRX_BRANCH_NO, TRX_TERMINAL_NO, SEND_USER_ID, SEND_USER_IP  "
            + ", APPR_TRX_YN, APPR_USER_ID, LANG_CD, REQ_MSG_DTTM, RES_MSG_DTTM  "
            + ", TRX_DT, BIZ_DT, INITIAL_DT, SYS_DT, LOG_OCCUR_DTTM, TRX_ELAPSED_MILLS  "
            + ", CUST_ID, ACCT_NO, CARD_NO, MNG_BRANCH_NO, OPEN_BRANCH_NO, TRX_AMT  "
            + ")"
            + "  VALUES(?, ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?, ?  "
            + ")"
        ;
    /**
     * Prefix of the error tables; like the success table, a two-digit day suffix is appended
     * before the column list.
     */
    private static final String INSERT_APLOGER_SQL_FRAG = "INSERT INTO BXM_LOG_ERR_";
    /**
     * Same 33 columns as the success insert plus ERR_CD, ERR_MSG_CTT, ERR_STACKTRACE and
     * SQL_ERR_CD, for 37 columns and 37 placeholders that the private insertAppLogEr binds in this
     * order.
     */
    private static final String INSERT_CHAR_APLOGER_SQL =
        " ( DOMAIN_ID, GUID, LINK_SEQ, LOG_SEQ, TRX_CD, TRX_TYPE_CD  "
            + ", SYS_CD, NODE_NO, NODE_NAME, CHL_TYPE_CD, SCREEN_ID  "
            + ", CC_ID, TRX_BRANCH_NO, TRX_TERMINAL_NO, SEND_USER_ID, SEND_USER_IP  "
            + ", APPR_TRX_YN, APPR_USER_ID, LANG_CD, REQ_MSG_DTTM, RES_MSG_DTTM  "
            + ", TRX_DT, BIZ_DT, INITIAL_DT, SYS_DT, LOG_OCCUR_DTTM, TRX_ELAPSED_MILLS  "
            + ", CUST_ID, ACCT_NO, CARD_NO, MNG_BRANCH_NO, OPEN_BRANCH_NO, TRX_AMT  "
            + ", ERR_CD, ERR_MSG_CTT, ERR_STACKTRACE, SQL_ERR_CD  "
            + ")"
            + "  VALUES(?, ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?, ?, ?  "
            + ", ?, ?, ?, ?  "
            + ")"
        ;

    /**
     *   로그용 테이블 인덱스를 생성한다.
     */
    private static final ThreadSafeDecimalFormat dForm = new ThreadSafeDecimalFormat("00");

    /**
     * Byte limits, not character limits, passed to substrbForDB: the message and stack trace are
     * cut to 4000 bytes, and the header's message code is cut to 9 bytes for ERR_CD.
     */
    private static final int LEN_ERR_OCCR_INF_CTNT = 4000;
    private static final int LEN_USER_ERR_MSG_CTNT = 4000;
    private static final int LEN_ERR_C = 9;				// ERR_CD

    /**
     * SystemHeader를 통해 전달받은 정보를
     * Data Container에 DefaultTrxLog형태로 변환하여 저장한다.
     *
     * @param sheader
     * @param requestData
     */
    public static void initTrxLog(DefaultSystemHeader sheader, IOmmObject requestData) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as
        // "yes" or "1" switches logging off just like "false".
        boolean createApplogtx
                = Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.create.trxlog", "true"));
        // When logging is off, nothing is put into the container. A later insertAppLogTx reads the
        // same setting and also returns early.
        if (!createApplogtx) {
            return;
        }

        // 전문 정보가 올바르지 않는 경우 예외 발생.
        validateBeforeInitTrxLog(sheader);

        // 전문정보에서 필요한 요소를 DataContainer로부터 찾아온다.
        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        // These reads repeat the ones in validation. The casts expect the concrete implementation
        // classes, so an entry of another type fails here with ClassCastException.
        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl cntlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        /*
         * 로그 헤더 정보를 생성한다.
         */
        DefaultTrxLogImpl trxLogHead = new DefaultTrxLogImpl();
        // Registers the record under BXM_TRX_LOG. insertAppLogTx and both insert validations look
        // for it under this key.
        sheader.getDataContainer().put(BXM_TRX_LOG, trxLogHead);

        // Transaction Log MetaInfo을 Data Container에 저장
        setInitialValueAtTrxLogHead(trxLogHead, sheader, systemCommon, bizDate, cntlParam);
    }

    /**
     * initTrxLog전에 Header 유효성 검증여부 확인하는 항목을 별도 메서드를 분리
     *
     * @param sheader
     */
    private static void validateBeforeInitTrxLog(DefaultSystemHeader sheader) {
        // 전송받은 SystemHeader가 NULL이면 처리 불가
        DefaultAssert.notNull(sheader, "TRXLOG INIT ERROR : Header is NULL");

        // sheader has passed the null assertion, but its data container is dereferenced directly,
        // so the header must carry one.
        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl ctrlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        // Checks run in this order: system common, business date, then service parameters. The
        // first missing entry raises BXME30000, and its message names that entry.
        if (systemCommon == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INIT ERROR : SYSTEM_COMMON IS NULL");
        }

        if (bizDate == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INIT ERROR : BIZ_DATE IS NULL");
        }

        if (ctrlParam == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INIT ERROR : SVC_PARAM IS NULL");
        }
    }

    /**
     * 로그 헤더에 헤더, 업무일자, 서비스 파라미터 정보로 초기값을 설정한다.
     *
     * @param trxLogHead
     * @param sheader
     * @param systemCommon
     * @param bizDate
     * @param cntlParam
     */
    private static void setInitialValueAtTrxLogHead(DefaultTrxLogImpl trxLogHead, DefaultSystemHeader sheader
            , DefaultSystemCommonImpl systemCommon, BusinessDateImpl bizDate, DefaultControlParametersImpl cntlParam) {

        // Fails fast if the caller passes no record, before any field is copied.
        DefaultAssert.notNull(trxLogHead, "TRXLOG_HEAD is NULL error!");

        // The current trace context is required because NODE_NAME is taken from it; without a
        // context the assertion stops initialisation.
        Context context = ContextTrace.getCurrentContext();
        DefaultAssert.notNull(context, "current context is not created.");

        // TO-BE : GUID 생성에 대한 것 추가
        trxLogHead.setGuid(sheader.getGuid());        // set GUID
        // LINK_SEQ comes from the original link call sequence. The error path binds getLogCallSeq
        // instead, so the two tables can hold different sequence values for the same request.
        trxLogHead.setLinkSeq(systemCommon.getOrgnLinkCallSeq());
        trxLogHead.setTrxCd(cntlParam.getTrxCd());
        // TRX_TYPE_CD uses the service parameter's business-log transaction type code, not a
        // header field.
        trxLogHead.setTrxTypeCd(cntlParam.getBizLogTrxTypeCd());

        trxLogHead.setSysCd(sheader.getSysCd());
        // The node number is derived from the local host name by DefaultSystemUtils; the error
        // insert derives it the same way.
        trxLogHead.setNodeNo(DefaultSystemUtils.getNodeNo(DefaultSystemUtils.getHostname()));
        // NODE_NAME here is the context's node name, while the error insert writes the raw host
        // name into the same column.
        trxLogHead.setNodeName(context.getNodeName());
        trxLogHead.setChlTypeCd(sheader.getChlType());

        trxLogHead.setScreenId(sheader.getScreenId());
        // Fields the header does not supply start as empty strings, not null, so insertAppLogTx
        // binds "" for them unless the record is changed before the insert.
        trxLogHead.setCcId("");
        trxLogHead.setTrxBranchNo(sheader.getTrxBranchNo());
        trxLogHead.setTrxTerminalNo(sheader.getTrxTerminalNo());
        trxLogHead.setSendUserId(sheader.getUserId());

        trxLogHead.setSendUserIp(sheader.getClientIp());
        trxLogHead.setApprTrxYn(sheader.getApprTrxYn());
        trxLogHead.setApprUserId(sheader.getApprUserId());
        trxLogHead.setLangCd(sheader.getLangCd());
        trxLogHead.setReqMsgDttm(sheader.getMsgReqDttm());

        trxLogHead.setTrxDt(bizDate.getTrxDt());
        trxLogHead.setBizDt(bizDate.getBizDt());
        // INITIAL_DT and the customer, account, card and branch fields start empty, and TRX_AMT
        // starts at zero, for the same reason.
        trxLogHead.setInitialDt("");
        trxLogHead.setCustId("");
        trxLogHead.setAcctNo("");

        trxLogHead.setCardNo("");
        trxLogHead.setMngBranchNo("");
        trxLogHead.setOpenBranchNo("");
        // The amount is set as a zero BigDecimal, so the TRX_AMT bind receives a value rather than
        // null when nothing else sets it.
        trxLogHead.setTrxAmt(new BigDecimal(0));
    }

    /**
     * 프로세스가 성공했을 때, 로그를 저장하는 메서드
     *
     * @param traceContext
     * @param datasource
     * @param sheader
     * @param requestData
     */
    public static void insertAppLogTx(Context traceContext, DataSource datasource, DefaultSystemHeader sheader
            , IOmmObject requestData) {

        // Same setting as initTrxLog. Here the skip is also logged at debug level, with the key
        // and the parsed value.
        boolean createApplogtx
                = Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.create.trxlog", "true"));
        if (!createApplogtx) {
            logger.debug("trx log is skipped. {}:{}"
                    , "bxm.dft.system.create.trxlog", createApplogtx);
            return;
        }

        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl cntlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        // The record built by initTrxLog may be absent here; that case is rejected by the
        // validation call below, not at this read.
        DefaultTrxLogImpl appLogHead
                = (DefaultTrxLogImpl) sheader.getDataContainer().get(BXM_TRX_LOG);

        // The per-service skip flag is checked before validation. A skipped service therefore
        // returns quietly even if other container entries are missing, but a null cntlParam falls
        // through to validation and fails there.
        if (cntlParam != null && cntlParam.isTrxLogSkipYn()) {
            logger.debug("SVC_PARAM.trxLogSkipYn is true. Saving trx log is skip!!!");
            return;
        }

        // Debug dumps of the four container entries, written before validation, so a missing one
        // shows up as null in the log.
        logger.debug("systemCommon : {}", systemCommon);
        logger.debug("bizDate : {}", bizDate);
        logger.debug("cntlParam : {}", cntlParam);
        logger.debug("appLogHead : {}", appLogHead);

        // 전송받은 SystemHeader가 NULL이면 처리 불가
        validateBeforeInsertAppLogTx(sheader);

        // One clock reading fixes nowDate, which feeds RES_MSG_DTTM, SYS_DT and LOG_OCCUR_DTTM.
        // now is read again later only for the endpoint elapsed time.
        Connection con = null;
        PreparedStatement pstmt = null;
        long now = 0;

        now = System.currentTimeMillis();
        String query = null;
        Date nowDate = new Date(now);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);

        // 업무일자가 없으면 현재 업무일자를 조회한다.
        if (bizDate == null) {
            bizDate = (BusinessDateImpl) BusinessDateUtils.getCurrentBusinessDate(datasource, sheader, false);
        }

        // The table day is bizDt from index 6 onward; a business date whose last two characters
        // are "07" gives day 7, which dForm turns back into "07". A bizDt shorter than six
        // characters or with non-digits there throws before the try block, so it is not wrapped as
        // BXME30000.
        int day = (bizDate != null) ? Integer.parseInt(bizDate.getBizDt().substring(6))
                : new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);

        // Everything from getting the connection to executing the update is inside the try, so a
        // pool failure is also reported as a BXM_LOG_TRX insert error.
        try {
            // SQL statement를 만든다.
            // TRANSACTION LOG
            con = datasource.getConnection();

            // Only dForm's digits are placed in the table name; every other value reaches the
            // database through placeholders.
            query = INSERT_APLOGTX_SQL_FRAG + dForm.format(day) + INSERT_CHAR_APLOGTX_SQL;

            // i starts at 1 because JDBC parameter indexes are 1-based. Each bind uses i++ so
            // positions follow the statement order; inserting or removing a bind shifts every
            // later column.
            pstmt = con.prepareStatement(query);
            int i = 1;

            // read field data in head
            now = System.currentTimeMillis();

            // This endpoint figure is only logged here. The value written to TRX_ELAPSED_MILLS
            // comes from traceContext, whereas the error insert stores this endpoint figure.
            long endpointElapsedTime = now - systemCommon.getEndpointStartedTime();
            // The guard keeps the getter calls and argument boxing off the normal path when debug
            // logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("endpoint startTime[{}], now[{}], elapsed time[{}] "
                        , systemCommon.getEndpointStartedTime(), now, endpointElapsedTime);
                logger.debug("trx startTime[{}], now[{}], elapsed time[{}] "
                        , traceContext.getStartedTime(), now, traceContext.getElapsedTime());
            }

            // Domain defaults to "DEFAULT"; only headers implementing EnableDomainContextHeader
            // supply their own domain id.
            String domainId = "DEFAULT";
            if (sheader instanceof EnableDomainContextHeader) {
                domainId = sheader.getDomainId();
            }
            pstmt.setString(i++, domainId);                // 멀티 테넌트를 위한 도메인 정보
            // The GUID column is bound from systemCommon's original global id, while the
            // duplicate-key message below prints appLogHead.getGuid(), which initTrxLog copied
            // from the header.
            pstmt.setString(i++, systemCommon.getOrgnGlobId());               // GUID
            pstmt.setInt(i++, appLogHead.getLinkSeq());			// LINK_SEQ
            // LOG_SEQ is always written as 0 by this insert.
            pstmt.setInt(i++, 0);			// LOG_SEQ
            pstmt.setString(i++, appLogHead.getTrxCd());			// TRX_CD

            pstmt.setString(i++, appLogHead.getTrxTypeCd());			// TRX_TYPE_CD
            pstmt.setString(i++, appLogHead.getSysCd());				// SYS_CD
            pstmt.setInt(i++, appLogHead.getNodeNo());				// NODE_NO
            pstmt.setString(i++, appLogHead.getNodeName());			// NODE_NAME

            pstmt.setString(i++, appLogHead.getChlTypeCd());		// CHL_TYPE_CD
            pstmt.setString(i++, appLogHead.getScreenId());			// SCREEN_ID
            pstmt.setString(i++, appLogHead.getCcId());				// CC_ID
            pstmt.setString(i++, appLogHead.getTrxBranchNo());		// TRX_BRANCH_NO
            pstmt.setString(i++, appLogHead.getTrxTerminalNo());	// TRX_TERMINAL_NO

            pstmt.setString(i++, appLogHead.getSendUserId());		// SEND_USER_ID
            pstmt.setString(i++, appLogHead.getSendUserIp());		// SEND_USER_IP

            pstmt.setString(i++, appLogHead.getApprTrxYn());		// APPR_TRX_YN
            pstmt.setString(i++, appLogHead.getApprUserId());		// APPR_USER_ID
            pstmt.setString(i++, appLogHead.getLangCd());			// LANG_CD

            pstmt.setString(i++, appLogHead.getReqMsgDttm());		// REQ_MSG_DTTM
            // The response timestamp is the clock reading taken at the start of this method, not
            // the later one used for elapsed time.
            pstmt.setString(i++, msgDttmForm.format(nowDate));      	// RES_MSG_DTTM

            pstmt.setString(i++, appLogHead.getTrxDt());	// TRX_DT
            pstmt.setString(i++, appLogHead.getBizDt());		// BIZ_DT
            pstmt.setString(i++, appLogHead.getInitialDt());	    // INITIAL_DT
            pstmt.setString(i++, dateForm.format(nowDate));			// SYS_DT
            pstmt.setString(i++, dttmForm.format(nowDate));			// LOG_OCCUR_DTTM

            // A null traceContext fails here inside the try and is reported as a generic insert
            // error.
            pstmt.setLong(i++, traceContext.getElapsedTime());				// TRX_ELAPSED_MILLS
            pstmt.setString(i++, appLogHead.getCustId());				// CUST_ID
            pstmt.setString(i++, appLogHead.getAcctNo());			// ACCT_NO
            pstmt.setString(i++, appLogHead.getCardNo());	        // CARD_NO
            pstmt.setString(i++, appLogHead.getMngBranchNo());	    // MNG_BRANCH_NO

            pstmt.setString(i++, appLogHead.getOpenBranchNo());	//	OPEN_BRANCH_NO
            pstmt.setBigDecimal(i++, appLogHead.getTrxAmt());			// TRX_AMT

            pstmt.executeUpdate();

        } catch (Exception e) {
            // Unique Key Error handling with GUID
            if (e instanceof SQLException
                    && SqlExceptionTranslator.isDuplicatedKeyException(datasource, (SQLException) e)) {
                // Duplicate keys are told apart through SqlExceptionTranslator for this
                // datasource. Both branches throw BXME30000 with the original exception as cause;
                // only the message wording differs.
                String errMsg = String.format("BXM_LOG_TRX duplicate global id error! GUID [%s], LINK_SEQ[%d], Table Date[%d]"
                        , appLogHead.getGuid(), appLogHead.getLinkSeq(), day);
                throw new DefaultRuntimeException("BXME30000", errMsg, e);
            } else {
                String errMsg = String.format("BXM_LOG_TRX insert error! GUID [%s], LINK_SEQ[%d], Table Date[%d]"
                        , appLogHead.getGuid(), appLogHead.getLinkSeq(), day);
                throw new DefaultRuntimeException("BXME30000", errMsg, e);
            }

        } finally {
            // The statement is closed before its connection. Close failures are swallowed, so they
            // neither hide an exception already thrown nor turn a successful insert into a
            // failure.
            try {
                if (pstmt != null) pstmt.close();
            } catch (Exception ignore) {
                // Exception처리 할 필요없음.
            }

            try {
                if (con != null) con.close();
            } catch (Exception ignore) {
                // Exception처리 할 필요없음.
            }
        }
    }

    /**
     * Same checks as init validation plus the BXM_TRX_LOG record, with INSERT in the messages. A
     * missing record means initTrxLog did not run for this header.
     */
    private static void validateBeforeInsertAppLogTx(DefaultSystemHeader sheader) {

        DefaultAssert.notNull(sheader, "APPLOG INSERT ERROR : Header is NULL");

        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl ctrlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        DefaultTrxLogImpl trxLog
                = (DefaultTrxLogImpl) sheader.getDataContainer().get(BXM_TRX_LOG);

        if (systemCommon == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INSERT ERROR : SYSTEM_COMMON IS NULL");
        }

        if (bizDate == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INSERT ERROR : BIZ_DATE IS NULL");
        }

        if (ctrlParam == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INSERT ERROR : SVC_PARAM IS NULL");
        }

        // insertAppLogTx dereferences this record for most bound values, so it must exist before
        // any SQL is prepared.
        if (trxLog == null) {
            throw new DefaultRuntimeException("BXME30000", "TRXLOG INSERT ERROR : TRX_LOG IS NULL");
        }
    }

    /**
     * Exception 발생에 대한 error log 저장
     *
     * @param datasource
     * @param sheader
     * @param th
     */
    private static void insertAppLogEr(DataSource datasource, DefaultSystemHeader sheader
            , Throwable th) {

        // SYSTEM_COMMON, Transaction Log, Service Parameter를 사용함으로 유효성 체크 한다.
        validateBeforeInsertAppLogEr(sheader);

        // Validation has already rejected null entries, so these reads can be used without further
        // null checks.
        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl cntlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        DefaultTrxLogImpl errorLog
                = (DefaultTrxLogImpl) sheader.getDataContainer().get(BXM_ERR_LOG);

        // The info log prints getLinkCallSeq, while the LINK_SEQ column is bound from
        // getLogCallSeq.
        logger.info("insertAppLogEr is started.  trxCd[{}],GUID[{}],linkSeq[{}]"
                , cntlParam.getTrxCd(), sheader.getGuid(), systemCommon.getLinkCallSeq());

        Connection con = null;
        PreparedStatement pstmt = null;
        long now = 0;

        now = System.currentTimeMillis();
        String query = null;
        Date nowDate = new Date(now);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        if (bizDate == null) {
            bizDate = (BusinessDateImpl) BusinessDateUtils.getCurrentBusinessDate(datasource, sheader, false);
        }
        // The error table day is derived exactly as for the success table, so both rows for one
        // request land in tables with the same day suffix.
        int day = (bizDate != null) ? Integer.parseInt(bizDate.getBizDt().substring(6))
                : new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);

        try {
            // SQL statement를 만든다.
            // ERROR LOG
            con = datasource.getConnection();

            // With day 7 this targets BXM_LOG_ERR_07.
            query = INSERT_APLOGER_SQL_FRAG + dForm.format(day) + INSERT_CHAR_APLOGER_SQL;

            pstmt = con.prepareStatement(query);
            int i = 1;

            // read field data in head
            now = System.currentTimeMillis();
            // Unlike the success insert, this endpoint-based duration is what gets stored as
            // TRX_ELAPSED_MILLS.
            long endpointElapsedTime = now - systemCommon.getEndpointStartedTime();
            logger.debug("endpoint startTime[{}], now[{}], elapsed time[{}] "
                    , systemCommon.getEndpointStartedTime(), now, endpointElapsedTime);

            String domainId = "DEFAULT";
            if (sheader instanceof EnableDomainContextHeader) {
                domainId = sheader.getDomainId();
            }
            pstmt.setString(i++, domainId);                // 멀티 테넌트를 위한 도메인 정보
            pstmt.setString(i++, systemCommon.getOrgnGlobId());         		// GUID
            // The LINK_SEQ column takes the log call sequence from systemCommon, not the record's
            // link sequence.
            pstmt.setInt(i++, systemCommon.getLogCallSeq());			        // LINK_SEQ
            pstmt.setInt(i++, 0);		// LOG_SEQ
            pstmt.setString(i++, cntlParam.getTrxCd());	                // TRX_CD

            // Most error columns are read straight from the header and business date rather than
            // from the BXM_TRX_LOG record, so a record created empty by the public insertAppLogEr
            // still yields a filled row.
            pstmt.setString(i++, "");			    // TRX_TYPE_CD
            pstmt.setString(i++, sheader.getSysCd());		// SYS_CD
            pstmt.setInt(i++, DefaultSystemUtils.getNodeNo(DefaultSystemUtils.getHostname()));		// NODE_NO
            // NODE_NAME is the host name, not the context node name that the success path writes.
            pstmt.setString(i++, DefaultSystemUtils.getHostname());		// NODE_NAME

            pstmt.setString(i++, sheader.getChlType());		// CHL_TYPE_CD
            pstmt.setString(i++, sheader.getScreenId());	// SCREEN_ID
            pstmt.setString(i++, "");			// CC_ID
            pstmt.setString(i++, sheader.getTrxBranchNo());			// TRX_BRANCH_NO
            pstmt.setString(i++, sheader.getTrxTerminalNo());		// TRX_TERMINAL_NO

            pstmt.setString(i++, sheader.getUserId());	// SEND_USER_ID
            pstmt.setString(i++, sheader.getClientIp());		// SEND_USER_IP

            pstmt.setString(i++, sheader.getApprTrxYn());	// APPR_TRX_YN
            pstmt.setString(i++, sheader.getApprUserId());	// APPR_USER_ID
            pstmt.setString(i++, sheader.getLangCd());		// LANG_CD

            pstmt.setString(i++, sheader.getMsgReqDttm());	// REQ_MSG_DTTM
            pstmt.setString(i++, msgDttmForm.format(nowDate));      	// RES_MSG_DTTM

            pstmt.setString(i++, bizDate.getTrxDt());				// TRX_DT
            pstmt.setString(i++, bizDate.getBizDt());				// BIZ_DT
            pstmt.setString(i++, "");	                // INITIAL_DT
            pstmt.setString(i++, dateForm.format(nowDate));			// SYS_DT
            pstmt.setString(i++, dttmForm.format(nowDate));			// LOG_OCCUR_DTTM

            pstmt.setLong(i++, endpointElapsedTime);		// TRX_ELAPSED_MILLS
            pstmt.setString(i++, "");		// CUST_ID
            pstmt.setString(i++, "");		// ACCT_NO
            pstmt.setString(i++, "");	    // CARD_NO
            pstmt.setString(i++, "");	    // MNG_BRANCH_NO

            pstmt.setString(i++, "");	    //	OPEN_BRANCH_NO
            pstmt.setBigDecimal(i++, BigDecimal.ZERO);   // TRX_AMT: Type BigDecimal

            // The header's message code is cut to at most 9 bytes to fit ERR_CD.
            pstmt.setString(i++, DefaultSystemUtils.substrbForDB(sheader.getMessageCode(), 0, LEN_ERR_C)); // ERR_CD

            // Make Error Message Infomation
            StringBuilder errMsgCtt = new StringBuilder();
            // Only the first header message is used: its basic text, a newline, then its detail
            // texts joined by newlines. A basic text "A" with details "B" and "C" becomes
            // "A\nB\nC"; with no details it is "A\n".
            if (sheader.getMsgCnt() > 0) {
                DefaultMessage errorMsg = sheader.getMsgs().get(0);    // get first message
                errMsgCtt.append(errorMsg.getBasicMsg());
                errMsgCtt.append("\n");

                if (errorMsg.getDetailMsgCnt() > 0) {
                    for (int j = 0; j < errorMsg.getDetailMsgCnt(); j++) {
                        if (j != 0) {
                            errMsgCtt.append("\n");
                        }
                        errMsgCtt.append(errorMsg.getDetailMsgs().get(j));
                    }
                }
            }

            String strErrMsgCtt = errMsgCtt.toString();
            // An empty message, which happens only when the header has no messages, is stored as
            // SQL NULL rather than an empty string.
            if (strErrMsgCtt.length() > 0) {
                pstmt.setString(i++, substrbForDB(strErrMsgCtt, 0, LEN_USER_ERR_MSG_CTNT));
            } else {
                pstmt.setNull(i++, Types.VARCHAR);
            }

            // A null th makes getErrorStackTrace throw NullPointerException, which the catch below
            // reports as a BXM_LOG_ERR insert error.
            pstmt.setString(i++, substrbForDB(getErrorStackTrace(th), 0, LEN_ERR_OCCR_INF_CTNT));

            // An empty SQL error code, meaning the deepest cause is not an SQLException, is stored
            // as SQL NULL.
            String sqlErrorCd = getSqlErrorCode(th);
            if (StringUtils.hasLength(sqlErrorCd)) {
                pstmt.setString(i++, sqlErrorCd);
            } else {
                pstmt.setNull(i++, Types.VARCHAR);
            }

            pstmt.executeUpdate();

        } catch (Exception e) {
            // Unique Key Error handling with GUID
            if (e instanceof SQLException
                    && SqlExceptionTranslator.isDuplicatedKeyException(datasource, (SQLException) e)) {
                // Only the duplicate-key branch also writes the message to the system-log logger
                // before throwing; the general failure branch only throws.
                String errMsg = String.format("BXM_LOG_ERR duplicate global id error! GUID[%s], LINK_SEQ[%d], Table Date[%d]"
                        , sheader.getGuid(), systemCommon.getLinkCallSeq(), day);
                LogUtils.getSystemlogLogger().error(errMsg);
                throw new DefaultRuntimeException("BXME30000", errMsg, e);
            } else {
                String errMsg = String.format("BXM_LOG_ERR insert error! GUID[%s], LINK_SEQ[%d], Table Date[%d]"
                        , sheader.getGuid(), systemCommon.getLinkCallSeq(), day);
                throw new DefaultRuntimeException("BXME30000", errMsg, e);
            }

        } finally {
            // Same close order and swallowing as the success insert, so cleanup never replaces the
            // exception being thrown.
            try {
                if (pstmt != null) pstmt.close();
            } catch (Exception ignore) {
                // Exception처리 할 필요없음.
            }

            try {
                if (con != null) con.close();
            } catch (Exception ignore) {
                // Exception처리 할 필요없음.
            }
        }
    }

    /**
     * insertAppLogEr() 메서드 사용하기 전에 필수 입력 값이 존재하는지 유효성 확인
     *
     * @param sheader
     */
    private static void validateBeforeInsertAppLogEr(DefaultSystemHeader sheader) {
        // Checks the same four entries as the success insert, reading TRX_LOG through the
        // DefaultTrxLog interface. BXM_ERR_LOG is not checked. When called from the public
        // insertAppLogEr, SVC_PARAM and TRX_LOG have already been created if absent.
        DefaultAssert.notNull(sheader, "ERRLOG INSERT ERROR : Header is NULL");

        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        DefaultControlParametersImpl ctrlParam
                = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);

        DefaultTrxLog trxLog
                = (DefaultTrxLog) sheader.getDataContainer().get(BXM_TRX_LOG);

        if (systemCommon == null) {
            throw new DefaultRuntimeException("BXME30000", "ERRLOG INSERT ERROR : SYSTEM_COMMON IS NULL");
        }

        if (bizDate == null) {
            throw new DefaultRuntimeException("BXME30000", "ERRLOG INSERT ERROR : BIZ_DATE IS NULL");
        }

        if (ctrlParam == null) {
            throw new DefaultRuntimeException("BXME30000", "ERRLOG INSERT ERROR : SVC_PARAM IS NULL");
        }

        if (trxLog == null) {
            throw new DefaultRuntimeException("BXME30000", "ERRLOG INSERT ERROR : TRX_LOG IS NULL");
        }
    }

    /**
     * Throwable 객체(중첩 예외이면 그 원인)의 스택 트레이스를 문자열로 반환한다.
     *
     * @param th
     * @return
     */
    private static String getErrorStackTrace(Throwable th) {
        // Unwraps at most one level: a Nested exception that has a cause is replaced by that
        // cause, and any other throwable is printed as is. printStackTrace still includes the
        // "Caused by" chain below the starting point.
        String errorStackTrace = "";

        Throwable rootCause = (th != null && ((th instanceof NestedCheckedException) || (th instanceof NestedRuntimeException))
                && th.getCause() != null) ? th.getCause() : th;

        StringWriter swriter = new StringWriter();
        // The writer wraps an in-memory StringWriter, so the whole trace is in swriter once
        // printStackTrace returns.
        PrintWriter writer = new PrintWriter(swriter, true);
        rootCause.printStackTrace(writer);
        errorStackTrace = swriter.toString();

        return errorStackTrace;
    }

    /**
     * SQLException과 같은 예외 상황에 발생한 에러에 대한 에러 코드 정보를 추출한다.
     *
     * @param th
     * @return
     */
    private static String getSqlErrorCode(Throwable th) {

        // Stays empty unless the deepest cause is an SQLException; the caller turns empty into SQL
        // NULL.
        String sqlErrorCode = "";

        // for example : ORA-0001

        Throwable rootCause = th;

        // getRootCause walks the whole cause chain, unlike the single-level unwrap used for the
        // stack trace.
        rootCause = getRootCause(th);

        if (rootCause instanceof SQLException) {
            SQLException se = (SQLException) rootCause;

            // Starts with the vendor error number in decimal, so an error code of 1 gives "1".
            sqlErrorCode = String.format("%d", se.getErrorCode());

            // If the message begins with "ORA-", the text before the first colon replaces the
            // number, so "ORA-0001: ..." yields "ORA-0001". A null message throws
            // NullPointerException here.
            if (se.getMessage().startsWith("ORA-")) {
                String[] exceptionMessages = se.getMessage().split(":");
                sqlErrorCode = exceptionMessages[0];
            }
        }

        return sqlErrorCode;
    }

    /**
     * 발생한 예외중 가장 원인이 되는 예외를 수집하는 처리
     *
     * @param th
     * @return
     */
    private static Throwable getRootCause(Throwable th) {
        // Follows getCause() to the last non-null cause. The identity check ends the walk when an
        // exception reports itself as its own cause. A throwable with no cause is returned
        // unchanged.
        Throwable rootCause = th;

        Throwable cause = th.getCause();

        while (cause != null && cause != rootCause) {
            rootCause = cause;
            cause = cause.getCause();
        }

        return rootCause;
    }

    /**
     * DefaultSystemUtils.substrbForDB()에 위임하여 바이트 길이 기준으로 자른다.
     *
     * @param str
     * @param beginIndex
     * @param byteLen
     * @return
     */
    private static String substrbForDB(String str, int beginIndex, int byteLen) {
        // Thin wrapper so the error insert can cut strings by database byte length with a short
        // local call.
        return DefaultSystemUtils.substrbForDB(str, beginIndex, byteLen);
    }

    /**
     * Exception 발생에 대한 error log 저장
     *
     * @param datasource
     * @param sheader
     * @param requestTime
     * @param elapsedTime
     * @param th
     */
    public static void insertAppLogEr(DataSource datasource, DefaultSystemHeader sheader, long requestTime
            , long elapsedTime, Throwable th) {

        // Same setting as the other entry points, so turning it off disables error rows too.
        boolean createApplogtx
                = Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.create.trxlog", "true"));
        if (!createApplogtx) {
            logger.debug("error log is skipped. {}:{}"
                    , "bxm.dft.system.create.trxlog", createApplogtx);
            return;
        }

        // A missing header or datasource is only logged at debug level, with no exception, so a
        // failure that happens before either exists leaves no error row.
        if (sheader == null || datasource == null) {
            logger.debug("Fail to write error log. not enough infomation. header [{}], dataSource [{}]"
                    , sheader, datasource);
            return;
        }

        DefaultSystemCommonImpl systemCommon
                = (DefaultSystemCommonImpl) sheader.getDataContainer().get(BXM_SYSTEM_COMM);

        BusinessDateImpl bizDate
                = (BusinessDateImpl) sheader.getDataContainer().get(BXM_BIZ_DATE);

        // If system common or business date is missing, the method returns without writing and
        // without any log message.
        if (systemCommon != null && bizDate != null) {
            // Endpoint를 처리한 시간(엔드포인트 호출시점기준)을 변경한다. endpoint를 처리하기 위한 시간을 보존한다.
            systemCommon.setEndpointElapsedTime(elapsedTime);

            DefaultControlParametersImpl cntlParam
                    = (DefaultControlParametersImpl) sheader.getDataContainer().get(BXM_SVC_PARAM);
            if (cntlParam == null) {
                logger.debug("DataContainer SVC_PARAM is not existed. SVC_PARAM is created now.");
                cntlParam = new DefaultControlParametersImpl();
                cntlParam.setTrxCd("ENDPOINT");
                sheader.getDataContainer().put(BXM_SVC_PARAM, cntlParam);
            }

            DefaultTrxLogImpl trxLog
                    = (DefaultTrxLogImpl) sheader.getDataContainer().get(BXM_TRX_LOG);
            // An empty record is added when initTrxLog never ran, so validation passes. The same
            // record is then also registered under BXM_ERR_LOG, and any insert failure from the
            // private overload propagates as BXME30000.
            if (trxLog == null) {
                logger.debug("DataContainer TRX_LOG is not existed. BXM_TRX_LOG is created now.");
                trxLog = new DefaultTrxLogImpl();
                sheader.getDataContainer().put(BXM_TRX_LOG, trxLog);
            }

            // 에러 로그를 미리 저장한다.
            sheader.getDataContainer().put(BXM_ERR_LOG, trxLog);

            // Database Error인 경우 handle하는 부분을 추가해야 한다.

            // write error message
            insertAppLogEr(datasource, sheader, th);
        }
    }

}
