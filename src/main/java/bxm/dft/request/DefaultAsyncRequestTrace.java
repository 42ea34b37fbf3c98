/*
 * Records transaction request and response messages asynchronously. Each trace call only queues a
 * task on one static executor shared by every instance. That task later writes the message to the
 * IO message logger and inserts an image row into a per-day table chosen from the business date.
 * Whether the row is written depends on the matrix control parameter (loaded once and cached in
 * the header's data container), the service parameter skip flag and, for responses, a
 * configuration switch. A duplicate-key insert is retried once with a fresh GUID; any other
 * failure, or a failed retry, appends the raw message to a dated file instead.
 */
package bxm.dft.request;

import bxm.common.logging.ApplicationLogLevel;
import bxm.common.util.DateUtils;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.common.util.concurrent.ResourceTimedOutException;
import bxm.common.util.task.AsyncTaskExecutor;
import bxm.common.util.task.ManagedAsyncTaskExecutor;
import bxm.context.das.SqlExceptionTranslator;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultMessage;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.context.control.impl.DefaultMtrxControlParameterImpl;
import bxm.dft.context.impl.DefaultSystemCommonImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.BusinessDateUtils;
import bxm.request.ContextHeader;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ILog 로깅 요청을 비동기식으로 처리하는 DefaultAsyncRequestTrace 커넥터 클래스.
 * DB 이미지 로깅이 실패하면 파일에 기록한다.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class DefaultAsyncRequestTrace implements RequestTrace {

  private static final int DEFAULT_MAX_MSG_LENGTH = 2000;

  // Table name prefix; checkDuplicatedAndInsertTranILog appends a two-digit day of month to it, so
  // each day of the month has its own image table.
  private static final String INSERT_ILOG_SQL_FRAG = "INSERT INTO BXM_LOG_IMG_";

  // Column list and 18 placeholders that follow the table name; the setters numbered 1 to 18 in
  // checkDuplicatedAndInsertTranILog must stay in this column order.
  private static final String INSERT_BLOB_ILOG_SQL = " ( GUID, MSG_INOUT_CD, TRX_CD, NODE_NAME, CONTAINER_NM, CONTEXT_NM " +
      " , BXM_APP_ID, SVC_NM, OP_NM, OMM_FQN, LOG_OCCUR_DTTM " +
      " , MSG_ENCODING_CD, MSG_TYPE_CD, MSG_LEN, MSG_DATA " +
      " , DUP_GUID, ERR_CD, ERR_MSG_CTT) " +
      " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  private static final String INSERT_ILOG_SQL = "INSERT INTO FRM_TRANILOG( UUID, MESSAGE_SEQ, PURPOSE, NODE_NAME, "
      + " CONTAINER_NAME, CONTEXT_NAME, APPLICATION_NAME, SERVICE_NAME, OPERATION_NAME, "
      + " USERID, REMOTE_ADDR, REQ_TIME, PROC_TIME, RETURN_CODE, MESSAGE) "
      + " VALUES( ?, ?, ?, ?, "
      + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  private static final String INSERT_LARGEFLDILOG_SQL = "INSERT INTO FRM_TRANILOG( UUID, MESSAGE_SEQ, PURPOSE, NODE_NAME, "
      + " CONTAINER_NAME, CONTEXT_NAME, APPLICATION_NAME, SERVICE_NAME, OPERATION_NAME, "
      + " USERID, REMOTE_ADDR, REQ_TIME, PROC_TIME, RETURN_CODE, MESSAGE, FIXEDLMSG) "
      + " VALUES( ?, ?, ?, ?, "
      + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  private static final String INSERT_LARGEBINILOG_SQL = "INSERT INTO FRM_TRANILOG( UUID, MESSAGE_SEQ, PURPOSE, NODE_NAME, "
      + " CONTAINER_NAME, CONTEXT_NAME, APPLICATION_NAME, SERVICE_NAME, OPERATION_NAME, "
      + " USERID, REMOTE_ADDR, REQ_TIME, PROC_TIME, RETURN_CODE, MESSAGE, BINMSG) "
      + " VALUES( ?, ?, ?, ?, "
      + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  // System property naming the directory used by writeImageLogInFile; when it is unset the file
  // fallback writes nothing.
  private static final String IMAGE_LOG_FILE_PATH = "image.log.file.path";

  // Zero-pads the day of month to two digits, e.g. 7 becomes "07", so the table name becomes
  // BXM_LOG_IMG_07.
  private ThreadSafeDecimalFormat dForm = new ThreadSafeDecimalFormat("00");

  // Format of the LOG_OCCUR_DTTM column, with milliseconds, filled from the time the insert began.
  private ThreadSafeSimpleDateFormat logOccurDttmForm = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  // Upper bound in bytes on the ERR_MSG_CTT stream; longer error text is cut at this many bytes.
  private static final int MAX_ERR_MSG_LEN = 4000;

  // System property keys read once at class load; only all-digit values override the defaults of
  // 25 workers and 25 queued tasks.
  private static final String ILOG_WORKERPOOL = "ilog.workerpool";

  private static final String ILOG_QUEUESIZE = "ilog.queuesize";

  private static final int DEFAULT_ILOG_WORKERPOOL = 25;

  private static final int DEFAULT_ILOG_QUEUESIZE = 25;

  // Shared by all instances and all calls; volatile so a thread reading it after class
  // initialisation sees the built executor.
  private static volatile AsyncTaskExecutor executor = null;

  private static Logger logger = LoggerFactory.getLogger(DefaultAsyncRequestTrace.class);

  static {
    // Runs once when the class is loaded, so the executor exists before any trace method can be
    // called.
    if (executor == null) {
      buildAsyncTaskExecutor();
    }
  }

  // Synchronized on the class so two builders cannot replace each other's executor.
  private static synchronized void buildAsyncTaskExecutor() {
    int workerPoolSize = DEFAULT_ILOG_WORKERPOOL;
    int taskQueueSize = DEFAULT_ILOG_QUEUESIZE;

    String propertyValue = null;
    // The assignment inside the condition reads the property; a value that is digits but too large
    // for an int still fails parseInt and keeps the default.
    if (StringUtils.isDigit(propertyValue = System.getProperty(ILOG_WORKERPOOL))) {
      try {
        workerPoolSize = Integer.parseInt(propertyValue);
      } catch (NumberFormatException e) {
        ;
      }
    }

    if (StringUtils.isDigit(propertyValue = System.getProperty(ILOG_QUEUESIZE))) {
      try {
        taskQueueSize = Integer.parseInt(propertyValue);
      } catch (NumberFormatException e) {
        ;
      }
    }

    // Long.MAX_VALUE as the wait time makes idle workers wait for tasks without a limit, as the
    // log line below states.
    executor = ManagedAsyncTaskExecutor.queuedConcurrentExecutor("IlogTaskExecutor", workerPoolSize, taskQueueSize, Long.MAX_VALUE,
        0, null);
    logger.info("async ilog executor is prepared. this executor will wait for task infinitely.");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean traceRequestMessage(final DataSource datasource, final ResolvedRequest request, final byte[] message) {
    try {

      // Only queues the work; the boolean returned reports whether the task was accepted, not
      // whether anything was logged. The Long.MAX_VALUE argument lets the submit wait for queue
      // space.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          // Health-check transactions are never logged; this check comes before the null checks,
          // so it applies only when request is non-null.
          if (request != null && request.healthCheckTran)
            return;

          // All inputs must be present and the message non-empty; otherwise nothing is written and
          // only an error is logged.
          if (datasource != null && request != null && message != null && message.length > 0 && request.header != null) {

            DefaultSystemHeader sheader = (DefaultSystemHeader) request.header;
            DefaultSystemCommonImpl systemCommon = null;
            DefaultControlParametersImpl cntlParam = null;
            DefaultMtrxControlParameterImpl mtrxCtrlParam = null;
            // Without a data container, all three control objects stay null, and neither of the
            // later skip checks can stop the insert.
            if (sheader.getDataContainer() != null) {
              systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
              cntlParam = (DefaultControlParametersImpl) sheader.getDataContainer()
                  .get(CommDataContainerDefinitions.BXM_SVC_PARAM);

              mtrxCtrlParam = (DefaultMtrxControlParameterImpl) sheader.getDataContainer()
                  .get(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);
              // Loads the matrix control parameter on first use and stores it in the container, so
              // later tracing for the same header reuses it instead of reading the database again.
              if (mtrxCtrlParam == null) {
                mtrxCtrlParam = DefaultMtrxControlParameterImpl.loadMtrxCntlParameter(datasource, sheader);
                sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, mtrxCtrlParam);
              }

            }

            // io message Log
            try {
              // Only FLD messages go to the IO message log; other types go straight to the image
              // checks. A failed encoding here only logs a warning and does not stop the image
              // insert.
              if (request.messageType == RequestTrace.MessageType.FLD) {
                writeMessageLog(message, "I", cntlParam, request.encoding, sheader, request.getExistingException());
              }
            } catch (UnsupportedEncodingException e1) {
              logger.warn("Request message can not write to message log. GUID : [{}]", sheader.getGuid());
            }

            // Image logging is skipped when the matrix parameter turns it off; a null parameter
            // lets logging go on.
            if (mtrxCtrlParam != null && !mtrxCtrlParam.isImgLogYn()) {
              logger.debug("Image log is skip !!!");
              return;
            }

            // SVC_PARAM의 이미지로깅 스킵여부가 표시되어 있으면 기록하지 않는다.
            if (cntlParam != null && cntlParam.isImgLogSkipYn()) {
              logger.debug("SVC_PARAM.imgLogSkipYn is true. tracing image log is skip!!!");
              return;
            }

            // insert img log
            insertImgLog(datasource, sheader, request, null, message, "I");

          } else {
            logger.error(
                "can not tran request image logging for insufficient information. datasource's isNull : [{}], ResolvedRequest's isNull : [{}], "
                    + "message byte array's isNull : [{}], message.length : [{}], request.header's isNull : [{}]",
                datasource == null, request == null, message == null, (message != null ? message.length : "Na"),
                request != null ? request.header != null : "false");
          }

        }
      }, Long.MAX_VALUE);
    } catch (ResourceTimedOutException te) {
      // Raised when the task cannot be queued in time; the request is then not traced and false
      // tells the caller so.
      logger.info("async ilog executor can not executed for time out", te);
      return false;
    } catch (RuntimeException re) {
      logger.info("async ilog executor can not executed.", re);
      return false;
    } catch (Exception e) {
      logger.info("async ilog executor can not executed.", e);
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean traceResponseMessage(final DataSource datasource, final ResolvedRequest request, final ResolvedResponse response,
      final byte[] message) {
    try {

      // Same flow as traceRequestMessage, except that the response header drives the lookups. The
      // output image row is also written only when configuration asks for it.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          // Needs both request and response with headers; the request is still needed for its
          // encoding, names and message type.
          if (datasource != null && request != null && message != null && message.length > 0 && request.header != null
              && response != null && response.header != null) {

            // The system header comes from the response, so GUID, error codes and cached control
            // parameters are those of the response.
            DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;
            DefaultSystemCommonImpl systemCommon = null;
            DefaultControlParametersImpl cntlParam = null;
            DefaultMtrxControlParameterImpl mtrxCtrlParam = null;
            if (sheader.getDataContainer() != null) {
              systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
              cntlParam = (DefaultControlParametersImpl) sheader.getDataContainer()
                  .get(CommDataContainerDefinitions.BXM_SVC_PARAM);

              mtrxCtrlParam = (DefaultMtrxControlParameterImpl) sheader.getDataContainer()
                  .get(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);
              if (mtrxCtrlParam == null) {
                mtrxCtrlParam = DefaultMtrxControlParameterImpl.loadMtrxCntlParameter(datasource, sheader);
                sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, mtrxCtrlParam);
              }

            }

            // io message Log
            try {
              if (response.messageType == RequestTrace.MessageType.FLD) {
                // The request's encoding is used to decode the response bytes as well.
                writeMessageLog(message, "O", cntlParam, request.encoding, sheader, response.getExistingException());
              }
            } catch (UnsupportedEncodingException e1) {
              logger.warn("Response message can not write to message log. GUID : [{}]", sheader.getGuid());
            }

            // Read on every response; absent configuration yields "false", so by default only the
            // IO message log is written for responses.
            boolean outputImgLogging = Boolean
                .parseBoolean(DefaultConfig.get("bxm.dft.system.output.image.logging", Boolean.FALSE.toString()));
            if (outputImgLogging) {
              logger.debug("Start to insert output msg data. GUID: [{}]", sheader.getGuid());
              if (mtrxCtrlParam != null && !mtrxCtrlParam.isImgLogYn()) {
                logger.debug("Image log is skip !!!");
                return;
              }

              // SVC_PARAM의 이미지로깅 스킵여부가 표시되어 있으면 기록하지 않는다.
              if (cntlParam != null && cntlParam.isImgLogSkipYn()) {
                logger.debug("SVC_PARAM.imgLogSkipYn is true. tracing image log is skip!!!");
                return;
              }

              // insert img log
              insertImgLog(datasource, sheader, request, response, message, "O");
            }

          } else {
            logger.warn("can not tran response image logging for insufficient information. [{}]//[{}]/[{}][{}][{}]",
                new Object[] { datasource, request, (message != null ? message.length : "Na"),
                    request != null ? request.header != null : "false", response != null ? response.header != null : "false" });
          }

        }
      }, Long.MAX_VALUE);
    } catch (ResourceTimedOutException te) {
      logger.error("async ilog executor can not executed for time out", te);
      return false;
    } catch (RuntimeException re) {
      logger.error("async ilog executor can not executed.", re);
      return false;
    } catch (Throwable th) {
      logger.info("async ilog executor can not executed.", th);
      return false;
    }
    return true;
  }

  // Large messages take the same path as ordinary ones; size is limited only by the configured
  // image length inside the insert.
  public boolean traceLargeRequestMessage(DataSource datasource, ResolvedRequest request, byte[] message) {
    // handled by traceRequestMessage()
    return traceRequestMessage(datasource, request, message);
  }

  public boolean traceLargeResponseMessage(DataSource datasource, ResolvedRequest request, ResolvedResponse response,
      byte[] message) {
    // handled by traceResponseMessage()
    return traceResponseMessage(datasource, request, response, message);
  }

  // Decodes the raw bytes with the given encoding and writes them to the IO message logger
  // prefixed by the in/out flag, e.g. "[I]...". An unknown encoding name throws
  // UnsupportedEncodingException to the caller.
  protected void writeMessageLog(byte[] reqDatab, String ioFlag, DefaultControlParametersImpl cntlParam, String encoding,
      ContextHeader cheader, Throwable error) throws UnsupportedEncodingException {
    // A null or blank encoding falls back to UTF-8.
    if (!StringUtils.hasText(encoding)) {
      encoding = "UTF-8";
    }
    // When the transaction carries an error, the message is always written at debug level,
    // whatever the log level settings, and the level check below is skipped.
    if (error != null) {
      if (reqDatab != null) {
        LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, new String(reqDatab, encoding));
      } else {
        LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, "");
      }
      return;
    }

    // Starts from the global IO message switch; a service operation's own log level, when known,
    // overrides it in either direction.
    boolean writeFlag = LogUtils.isWritingIOMessage();
    // 서비스 오퍼레이션의 로그레벨을 분석해서 로그 작성 여부를 정한다.
    ApplicationLogLevel appliedLogLevel = null;
    if (cntlParam != null) {
      appliedLogLevel = cntlParam.getAppliedLogLevel(cheader);
    }
    // Levels at or below DEBUG turn writing on, and any higher level turns it off, even if the
    // global switch is on.
    if (appliedLogLevel != null) {
      if (appliedLogLevel.level() <= ApplicationLogLevel.DEBUG.level()) {
        writeFlag = true;
      } else {
        writeFlag = false;
      }
    }

    logger.debug("io message write flag [{}], serviceOperation's log level [{}], writeFlag [{}]", LogUtils.isWritingIOMessage(),
        appliedLogLevel, writeFlag);
    // Callers only reach this with a non-empty message, so the decode below has data.
    if (writeFlag) {
      LogUtils.getIOMessageLogger().info("[{}]{}", ioFlag, new String(reqDatab, encoding));
    }
  }

  // Resolves the business date and GUID, then inserts one image row. Failures are handled here
  // rather than passed up, because this runs inside an executor task with no caller waiting.
  private void insertImgLog(DataSource datasource, DefaultSystemHeader sheader, ResolvedRequest request, ResolvedResponse response,
      byte[] message, String inoutType) {

    BusinessDate bizDate = null;

    // The business date cached in the request header is preferred; the lookup through the data
    // source is used only when none is cached.
    if (request.header.getDataContainer() != null) {
      bizDate = (BusinessDate) request.header.getDataContainer().get(CommDataContainerDefinitions.BXM_BIZ_DATE);
    }

    if (bizDate == null) {
      bizDate = BusinessDateUtils.getCurrentBusinessDate(datasource, sheader, false);
    }

    // A blank GUID is replaced on the header itself, so the response side and later logging see
    // the generated value.
    if (!StringUtils.hasText(sheader.getGuid())) {
      // GUID가 없으면 새로 생성한다.
      String newGuid = DefaultGuidGenerator.generateInitialGuid();
      logger.debug("global id is not exist. New global id is created. header globalId [{}], new [{}]", sheader.getGuid(), newGuid);
      sheader.setGuid(newGuid);
    }

    String guid = sheader.getGuid();
    // Any exception from the insert is caught; only a duplicate-key SQLException leads to a retry,
    // and every other case goes to the file fallback.
    try {
      checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request, response, message, guid, inoutType, null);
    } catch (Exception e) {
      String dupGuid = "";
      logger.error(e.getMessage(), e);
      // Whether an SQLException means a duplicate key is decided by the translator for this data
      // source's database.
      if (e instanceof SQLException && SqlExceptionTranslator.isDuplicatedKeyException(datasource, (SQLException) e)) {
        logger.debug("Image Logging GLOB_ID and MSG_INOUT_CD duplicated. Retry Image Logging Process");

        try {
          // The retry keeps the header's GUID as DUP_GUID and inserts under a new GUID. The header
          // itself is not updated, so it still holds the first GUID.
          dupGuid = sheader.getGuid();
          guid = DefaultGuidGenerator.generateInitialGuid();
          checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request, response, message, guid, inoutType, dupGuid);
          // A successful retry returns here. A failed retry is logged and then falls through to
          // the file fallback below.
          return;
        } catch (Exception ie) {
          logger.error("request duplication guid tran[{}/{}/{}/{}/{}/{}/{}] for [{}] image logging is failed.", new Object[] { (sheader != null ? sheader.getTrxCd() : "Na"), (request != null ? request.nodeName : "Na"), (request != null ? request.containerName : "Na"), (request != null ? request.contextName : "Na"), (request != null ? (request.application != null ? request.application.getApplicationName() : "Na") : "Na"),(request != null ? (request.service != null ? request.service.getServiceName() : "Na") : "Na"), (request != null ? ((request.serviceOperation != null ? request.serviceOperation.getOperationName() : "Na")) : "Na"), (inoutType == "I" ? "Input" : "Output"), ie });
        }
      }
      
      // DB Image Logging 실패시 파일로거로 전환한다.
      try {
        // File logging receives only the raw message bytes, without GUID or other columns.
        logger.error("DB Image logging is failed. Retry file image Logging.");
        this.writeImageLogInFile(message);
      } catch (Throwable th) {
        logger.error("File Imagging Logging is failed.");
        logger.error(th.getMessage(), th);
      }
    }
  }
  
  

  // Opens a connection and inserts one image row into the day table. Any exception is logged with
  // the transaction's names and rethrown so insertImgLog can choose between retrying and the file
  // fallback.
  private void checkDuplicatedAndInsertTranILog(DefaultSystemHeader sheader, DataSource datasource, BusinessDate bizDate,
      ResolvedRequest request, ResolvedResponse response, byte[] message, String guid, String inoutCd, String dupGuid)
          throws Exception {
    Connection con = null;
    PreparedStatement pstmt = null;
    long loggingTime = System.currentTimeMillis();
    String query = null;

    // Default number of message bytes stored when no valid length is configured.
    int maxMsgLen = 8000;

    // Read on every insert, so a configuration change applies to the next message. For example,
    // "500" stores at most 500 bytes, "-1" stores the whole message, and any other value keeps
    // 8000.
    String maxMsgLenStr = DefaultConfig.get("bxm.dft.system.max.image.logging.len");

    // 설정이 없으면 기본값, 숫자면 해당 길이로 적용.
    // -1 로 지정하면 길이제한 없이 전체를 기록한다.
    if (StringUtils.isDigit(maxMsgLenStr) || "-1".equals(maxMsgLenStr)) {
      maxMsgLen = Integer.parseInt(maxMsgLenStr);
    }

    logger.trace("Max message length for Image logging is set. Length: [{}]", maxMsgLen);

    try {
      // When an exception is attached to the request, the header's code and messages are traced
      // before the insert.
      if (request.getExistingException() != null) {

        logger.trace(" exception {}", request.getExistingException().getMessage(), request.getExistingException());

        logger.trace(" header error code {}", sheader.getMessageCode());

        for (int i = 0; i < sheader.getMessages().size(); i++) {
          logger.trace(" header error message {}", sheader.getMessages().get(i));
        }
        for (int i = 0; i < sheader.getDetailMessages().size(); i++) {
          logger.trace(" header error detail message {}", sheader.getDetailMessages().get(i));
        }
      }
      // A new connection is taken for each insert and closed in the finally block.
      con = datasource.getConnection();
      // Day of month comes from the business date string from index 6 onward; for example, a date
      // ending in "07" gives 7. Without a business date, the current day in the default locale is
      // used.
      int day = (bizDate != null) ? Integer.parseInt(bizDate.getBizDt().substring(6))
          : new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);

      query = INSERT_ILOG_SQL_FRAG + dForm.format(day) + INSERT_BLOB_ILOG_SQL;

      pstmt = con.prepareStatement(query);

      // 1.
      pstmt.setString(1, (StringUtils.hasText(guid) ? guid : "Na"));
      // 2.
      pstmt.setString(2, inoutCd);
      // 3.
      pstmt.setString(3, (StringUtils.hasText(sheader.getTrxCd()) ? sheader.getTrxCd() : "Na"));
      // 4.
      pstmt.setString(4, (StringUtils.hasText(request.nodeName) ? request.nodeName : "Na"));
      // 5.
      pstmt.setString(5, (StringUtils.hasText(request.containerName) ? request.containerName : "Na"));
      // 6.
      pstmt.setString(6, (StringUtils.hasText(request.contextName) ? request.contextName : "Na"));
      // 7.
      pstmt.setString(7, (request.application != null && StringUtils.hasText(request.application.getApplicationName()))
          ? request.application.getApplicationName() : "Na");
      // 8.
      pstmt.setString(8, (request.service != null && StringUtils.hasText(request.service.getServiceName()))
          ? request.service.getServiceName() : "Na");
      // 9.
      pstmt.setString(9,
          (request.serviceOperation != null && StringUtils.hasText(request.serviceOperation.getOperationName()))
              ? request.serviceOperation.getOperationName() : "Na");
      // 10.
      if ("I".equals(inoutCd)) {
        // MSG column for input holds the class name of the request data object, and for output the
        // class name of the response data object; "Na" when absent.
        pstmt.setString(10, (request.requestData != null) ? request.requestData.getClass().getName() : "Na");
      } else if ("O".equals(inoutCd)) {
        pstmt.setString(10, (response.responseData != null) ? response.responseData.getClass().getName() : "Na");
      } else {
        pstmt.setString(10, "Na");
      }

      // 11.
      pstmt.setString(11, logOccurDttmForm.format(new Date(loggingTime)));

      // 12.
      if (MessageType.FLD == request.messageType) {
        // Encoding is recorded only for FLD messages; other message types store NULL.
        String encoding = (StringUtils.hasText(request.encoding) ? request.encoding : "UTF-8");
        pstmt.setString(12, encoding);
      } else {
        pstmt.setNull(12, java.sql.Types.VARCHAR);
      }

      // 13.
      String msgTypeCd = null;
      // Maps the request's message type to a one-character code. CHAR and any type not listed
      // share code "9", and the response's own type is not consulted.
      switch (request.messageType) {
      case FLD:
        msgTypeCd = "1";
        break;
      case CHAR:
        msgTypeCd = "9";
        break;
      case JSON:
        msgTypeCd = "5";
        break;
      case XML:
        msgTypeCd = "2";
        break;
      case SERIALIZED_OBJ:
        msgTypeCd = "3";
        break;
      case BIN:
        msgTypeCd = "4";
        break;
      default:
        msgTypeCd = "9";
      }
      pstmt.setString(13, msgTypeCd);

      // 14.
      if (MessageType.FLD == request.messageType) {
        // Only FLD messages record the header's message length; all other types store 0.
        pstmt.setLong(14, sheader.getMsgLen());
      } else {
        pstmt.setLong(14, 0L);
      }

      // 15.
      if (maxMsgLen == -1) {
        // ByteArrayInputStream clamps the length to the array size, so a 300-byte message with a
        // limit of 8000 stores all 300 bytes.
        pstmt.setBinaryStream(15, new ByteArrayInputStream(message));
      } else {
        pstmt.setBinaryStream(15, new ByteArrayInputStream(message, 0, maxMsgLen));
      }

      // 16.
      if (StringUtils.hasText(dupGuid)) {
        // DUP_GUID is set only on the retry after a duplicate key and is NULL on the first
        // attempt.
        pstmt.setString(16, dupGuid);
      } else {
        pstmt.setNull(16, java.sql.Types.VARCHAR);
      }

      // 17, 18.
      if (StringUtils.hasText(sheader.getMessageCode())) {
        // Error columns are filled only when the header has a message code and at least one
        // message; otherwise both are NULL.
        if (sheader.getMsgCnt() > 0) {
          pstmt.setString(17, sheader.getMessageCode());
          // Only the first message is used: its basic text, a newline, then its detail messages
          // joined by newlines. For example, "A" with details "x" and "y" gives "A\nx\ny".
          DefaultMessage errorMsg = sheader.getMsgs().get(0);
          StringBuilder errMsgCtt = new StringBuilder();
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
          String strErrMsgCtt = errMsgCtt.toString();
          if (strErrMsgCtt.length() > 0) {
            // Encoded with the platform default charset and cut to the first 4000 bytes, so a
            // multi-byte character at the cut may be split.
            byte[] bytesToWrite = strErrMsgCtt.getBytes();
            pstmt.setCharacterStream(18,
                new InputStreamReader(new ByteArrayInputStream(bytesToWrite, 0, MAX_ERR_MSG_LEN)));
          } else {
            pstmt.setNull(18, java.sql.Types.VARCHAR);
          }
        } else {
          pstmt.setNull(17, java.sql.Types.VARCHAR);
          pstmt.setNull(18, java.sql.Types.VARCHAR);
        }
      } else {
        pstmt.setNull(17, java.sql.Types.VARCHAR);
        pstmt.setNull(18, java.sql.Types.VARCHAR);
      }

      // The update runs on the connection as obtained; no commit is issued here.
      pstmt.executeUpdate();
    } catch (Exception e) {
      logger.error("request tran[{}/{}/{}/{}/{}/{}/{}/{}/{}] for [{}] image logging is failed.",
          new Object[] { (sheader != null ? sheader.getGuid() : "Na"), (sheader != null ? sheader.getTrxCd() : "Na"),
              (request != null ? request.nodeName : "Na"), (request != null ? request.containerName : "Na"),
              (request != null ? request.contextName : "Na"),
              (request != null ? (request.application != null ? request.application.getApplicationName() : "Na") : "Na"),
              (request != null ? (request.service != null ? request.service.getServiceName() : "Na") : "Na"),
              (request != null
                  ? ((request.serviceOperation != null ? request.serviceOperation.getOperationName() : "Na")) : "Na"),
              query, (inoutCd == "I" ? "Input" : "Output"), e });
      // Rethrown after logging so the caller can test for a duplicate key.
      throw e;
    } finally {
      // Statement and connection are closed in that order, and close failures are ignored so they
      // cannot hide the insert's own exception.
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (Exception ign) {
        }
      }
      if (con != null) {
        try {
          con.close();
        } catch (Exception ign) {
        }
      }
    }
  }
  
  
  /**
   * DB 이미지 로깅을 실패했을 때 파일에 기록한다.
   * @param message
   * @throws IOException
   */
  private void writeImageLogInFile(byte[] message) throws IOException {
    OutputStream out = null;
    // Target directory comes from a JVM system property, not from the application configuration.
    String filePath = System.getProperty(IMAGE_LOG_FILE_PATH);
    
    // With no directory configured, nothing is written and no error is raised.
    if (!StringUtils.hasLength(filePath)) {
      return;
    }
    
    StringBuffer sb = new StringBuffer();
    // One file per value of the current date, e.g. <dir>/image_<date>.log, so messages from the
    // same date are appended together.
    sb.append(filePath).append("/").append("image_").append(DateUtils.getCurrentDate(2)).append(".log");
    try {
      File file = new File(sb.toString());
      
      // An existing path must be a writable file; a directory or a read-only file raises
      // IOException, which insertImgLog logs.
      if ( file.exists() ) {
        if (file.isDirectory()) {
          throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (file.canWrite() == false) {
          throw new IOException("File '" + file + "' cannot be written to");
        }
      } else {
        // For a new file, missing parent directories are created. mkdirs returning false is
        // accepted when the directory already exists.
        File parent = file.getParentFile();
        if (parent != null) {
          if (!parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Directory '" + parent + "' could not be created");
          }
        }
      }
      
      // Opened in append mode; each message is preceded by a newline, so consecutive messages
      // start on separate lines.
      out = new FileOutputStream(file, true);
      out.write("\n".getBytes());
      out.write(message);
      out.close();
    } finally {
      if ( out != null) {
        out.close();
      }
    }
  }

}
