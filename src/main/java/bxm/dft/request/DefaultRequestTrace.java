/*
 * Records inbound and outbound transaction messages as image rows in a day-of-month table named
 * BXM_LOG_IMG_ plus two digits, and echoes field-type messages to the I/O message logger. The
 * public trace methods check their inputs and pull control parameters from the system header's
 * data container, loading and caching the matrix parameter when it is absent. They then honour the
 * skip flags and hand off to insertImgLog. insertImgLog settles the business date and GUID and
 * runs the JDBC insert. On a duplicate key it retries once under a fresh GUID; after other
 * database failures it appends the raw bytes to a daily file when a file path is configured. The
 * two date formatters are shared by all calls on one instance.
 */
package bxm.dft.request;

import bxm.common.logging.ApplicationLogLevel;
import bxm.common.util.DateUtils;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;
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
import bxm.request.CannotCreateImageLoggingException;
import bxm.request.ContextHeader;
import bxm.request.EnableDomainContextHeader;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements RequestTrace; the "Large" variants add no separate handling and delegate to the
 * ordinary trace methods.
 */
public class DefaultRequestTrace implements RequestTrace {
	// ILOG TABLE INSERT SQL FRAGMENT
	private static final String INSERT_ILOG_SQL_FRAG = "INSERT INTO BXM_LOG_IMG_";
	/**
	 * Column list for the insert. The table name is supplied by prefixing INSERT_ILOG_SQL_FRAG and
	 * the two-digit day, and checkDuplicatedAndInsertTranILog fills the nineteen placeholders in
	 * column order, ending with DOMAIN_ID.
	 */
	private static final String INSERT_BLOB_ILOG_SQL = " ( GUID, MSG_INOUT_CD, TRX_CD, NODE_NAME, CONTAINER_NM, CONTEXT_NM  "
			+ ", BXM_APP_ID, SVC_NM, OP_NM, OMM_FQN, LOG_OCCUR_DTTM  "
			+ ", MSG_ENCODING_CD, MSG_TYPE_CD, MSG_LEN, MSG_DATA  "
			+ ", DUP_GUID, ERR_CD, ERR_MSG_CTT, DOMAIN_ID)  VALUES"
			+ "( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * System property, read with System.getProperty rather than DefaultConfig, naming the
	 * directory for the fallback file; when it is unset or empty the file fallback writes nothing.
	 */
	private static final String IMAGE_LOG_FILE_PATH = "image.log.file.path";

	// 일자별 테이블명 생성을 위한 date formatter
	private ThreadSafeDecimalFormat dForm = new ThreadSafeDecimalFormat("00");
	// log occr dttm 생성을 위해 SimpleDateFormat 사용
	private ThreadSafeSimpleDateFormat logOccurDttmForm = new ThreadSafeSimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Byte cap for ERR_MSG_CTT. Longer error text is cut to the first 4000 bytes of its
	 * platform-default encoding.
	 */
	private static final int MAX_ERR_MSG_LEN = 4000;

	// default logger
	private Logger logger = LoggerFactory.getLogger(DefaultRequestTrace.class);

	/**
	 * 온라인 전문수신 트렌젝션에 대한 ILOG 데이터(BINARY)를 데이터베이스에 트레징한다.
	 * 
	 * @param datasource
	 * @param request
	 * @param message
	 * @return
	 */
	public boolean traceRequestMessage(DataSource datasource,
			ResolvedRequest request, byte[] message) {
		// Health-check transactions are reported as traced without touching the database or the
		// message log. This test runs before validation, so a health check with a null header
		// still returns true.
		if (request != null && request.healthCheckTran)
			return true;

		// Unlike traceResponseMessage, which returns false, insufficient request data here is
		// thrown to the caller; an empty message counts as insufficient.
		if (datasource == null || request == null || message == null
				|| message.length <= 0 || request.header == null) {
			logger.error(
					"can not tran request image logging for insufficient information. datasource's isNull : [{}]"
							+ ", ResolvedRequest's isNull : [{}]"
							+ ", message byte array's isNull : [{}]"
							+ ", message.length : [{}]"
							+ ", request.header's isNull : [{}]",
					datasource == null, request == null, message == null,
					message != null ? message.length : "Na",
					(request != null ? request.header != null : "false"));
			String errMsg = String
					.format("can not tran request image logging for insufficient information.");

			throw new CannotCreateImageLoggingException(errMsg);
		}

		// The cast requires every request header passed here to be a DefaultSystemHeader; any
		// other ContextHeader fails with ClassCastException.
		DefaultSystemHeader sheader = (DefaultSystemHeader) request.header;

		DefaultSystemCommonImpl systemCommon = null;
		DefaultControlParametersImpl cntlParam = null;
		DefaultMtrxControlParameterImpl mtrxCtrlParam = null;

		// Without a data container all three parameter objects stay null, so both skip checks
		// below pass and the image is inserted.
		if (sheader.getDataContainer() != null) {
			systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
					.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
			cntlParam = (DefaultControlParametersImpl) sheader
					.getDataContainer().get(
							CommDataContainerDefinitions.BXM_SVC_PARAM);
			mtrxCtrlParam = (DefaultMtrxControlParameterImpl) sheader
					.getDataContainer().get(
							CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);
			// Loaded once and stored back in the container, so later lookups on this container
			// reuse it instead of querying again.
			if(mtrxCtrlParam == null) {
				mtrxCtrlParam = DefaultMtrxControlParameterImpl
				.loadMtrxCntlParameter(datasource, sheader);
				sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, mtrxCtrlParam);
			}
		}

		// Field message type을 경우 Message Log를 남긴다.
		try {
			// Only field-type messages are echoed to the I/O message logger; an unsupported
			// encoding name just produces a warning, and image logging continues.
			if(request.messageType == MessageType.FLD)
				writeMessageLog(message, "I", cntlParam, request.encoding, sheader, request.getExistingException());
		} catch (UnsupportedEncodingException e1) {
			logger.warn("Request message can not write to message log. GUID : [{}]", sheader.getGuid());
		}
		
		// Either flag alone suppresses the insert, and the method still reports true.
		if(mtrxCtrlParam != null && mtrxCtrlParam.isImgLogYn() == false) {
			logger.debug("Image log is skip !!!");
			return true;
		}
		
		if(cntlParam != null && cntlParam.isImgLogSkipYn() == true) {
			logger.debug("SVC_PARAM.imgLogSkipYn is true. tracing image log is skip!!!");
			return true;
		}

		// insertImgLog may throw CannotCreateImageLoggingException, which propagates out of this
		// method.
		insertImgLog(datasource, sheader, request, null, message, "I");

		return true;
	}

	/**
	 * 이미지 로그를 일자별 테이블에 저장한다. dupGuid가 있으면 DUP_GUID 값으로 설정한다.
	 * 
	 * @param datasource
	 * @param request
	 * @param message
	 * @param guid
	 * @param inoutCd
	 * @param dupGuid
	 * @throws Exception 
	 */
	private void checkDuplicatedAndInsertTranILog(DefaultSystemHeader sheader,
			DataSource datasource, BusinessDate bizDate,
			ResolvedRequest request, ResolvedResponse response, byte[] message,
			String guid, String inoutCd, String dupGuid) throws Exception {

		// Performs one INSERT for a single image row; insertImgLog calls it a second time with a
		// new GUID and a dupGuid when the first call hits a duplicate key. Any failure is logged
		// with the request identifiers and rethrown, and the statement and connection are closed
		// in every case.
		Connection con = null;
		PreparedStatement pstmt = null;
		long loggingTime = System.currentTimeMillis();
		String query = null;
		
		// Domains apply only when the header implements EnableDomainContextHeader; otherwise the
		// literal DEFAULT is stored.
		String domainId  = "DEFAULT";
		if(sheader instanceof EnableDomainContextHeader) {
			domainId = ((EnableDomainContextHeader) sheader).getDomainId();
		}
		
		// The configured limit is taken only when it is a digit string or exactly -1; any other
		// value keeps 8000.
		int maxMsgLen = 8000;
		String maxMsgLenStr = DefaultConfig.get("bxm.dft.system.max.image.logging.len");
		if(StringUtils.isDigit(maxMsgLenStr) || "-1".equals(maxMsgLenStr)) {
			maxMsgLen = Integer.parseInt(maxMsgLenStr);
		}
		logger.debug("Max message length for Image logging is set. Length: [{}]", maxMsgLen);

		try {
			// Trace-level dump of the pending exception and the header's messages, for the case
			// where an error message is being imaged.
			if(request.getExistingException() != null) {
				logger.trace(" exception {}", request.getExistingException().getMessage(), request.getExistingException());
				logger.trace(" header error code {}", sheader.getMessageCode());
				for(int i = 0; i< sheader.getMessages().size(); i++)
					logger.trace(" header error message {}" ,sheader.getMessages().get(i));
				for(int i = 0; i< sheader.getDetailMessages().size(); i++)
					logger.trace(" header error detail message {}" ,sheader.getDetailMessages().get(i));
			}


			// The connection is taken before the day is computed, so the finally block must close
			// it even if the date parse below fails.
			con = datasource.getConnection();

			// get base date
			int day = bizDate != null ? Integer.parseInt(bizDate.getBizDt()
					.substring(6)) : (new GregorianCalendar(Locale.getDefault()))
					.get(Calendar.DATE);

			// insert log tran
			query = INSERT_ILOG_SQL_FRAG + dForm.format(day)
					+ INSERT_BLOB_ILOG_SQL;
			// The table suffix is parsed from the business date starting at index 6, e.g. a bizDt
			// ending in "07" gives 7, which the "00" format turns back into 07, so the row goes to
			// BXM_LOG_IMG_07. Without a business date the current calendar day is used.
			pstmt = con.prepareStatement(query);

			// Blank or null identifiers are stored as "Na", so these nine columns never receive
			// SQL NULL.
			pstmt.setString(1, StringUtils.hasText(guid) ? guid : "Na");
			pstmt.setString(2, inoutCd);
			pstmt.setString(3,
					StringUtils.hasText(sheader.getTrxCd()) ? sheader.getTrxCd()
							: "Na");
			pstmt.setString(4, StringUtils.hasText(request.nodeName) ? request.nodeName : "Na");
			pstmt.setString(5, StringUtils.hasText(request.containerName) ? request.containerName : "Na");
			pstmt.setString(6, StringUtils.hasText(request.contextName) ? request.contextName : "Na");
			pstmt.setString(7, (request.application != null && StringUtils.hasText(request.application.getApplicationName()) ? request.application.getApplicationName() : "Na"));
			pstmt.setString(8, (request.service != null && StringUtils.hasText(request.service.getServiceName()) ? request.service.getServiceName() : "Na"));
			pstmt.setString(9, (request.serviceOperation != null && StringUtils.hasText(request.serviceOperation.getOperationName()) ? request.serviceOperation.getOperationName() : "Na"));
			// OMM_FQN records the class of the decoded payload: request data for "I", response
			// data for "O" (the response must then be non-null), and "Na" for any other code.
			if ("I".equals(inoutCd)) {
				pstmt.setString(10, (request.requestData != null ? request.requestData.getClass().getName() : "Na"));
			} else if ("O".equals(inoutCd)) {
				pstmt.setString(10, (response.responseData != null ? response.responseData.getClass().getName() : "Na"));
			} else {
				pstmt.setString(10, "Na");
			}
			// The timestamp is taken at method entry, before the connection is obtained, so it
			// reflects when logging began rather than when the row was written.
			pstmt.setString(11, logOccurDttmForm.format(new Date(loggingTime)));

			// if serviceOperationMessageType is FLD, ENCDOING_CD and MSG_LEN is specified
			if(MessageType.FLD == request.messageType) {
				// Encoding is recorded only for field messages, defaulting to UTF-8; other types
				// store NULL.
				String encoding = StringUtils.hasText(request.encoding) ? request.encoding : "UTF-8";
				pstmt.setString(12, encoding);
			}else {
				pstmt.setNull(12, Types.VARCHAR);
			}

			String msgTypeCd = null;
			// CHAR shares code 9 with the default branch, so in the table it cannot be told apart
			// from unlisted message types.
			switch (request.messageType) {
			case FLD:
				msgTypeCd = "1";
				break;
			case CHAR:
				msgTypeCd = "9";
				break;
			case BIN:
				msgTypeCd = "4";
				break;
			case XML:
				msgTypeCd = "2";
				break;
			case SERIALIZED_OBJ:
				msgTypeCd = "3";
				break;
			case JSON:
				msgTypeCd = "5";
				break;
			default:
				msgTypeCd = "9";
			}
			pstmt.setString(13, msgTypeCd);
			
			if(MessageType.FLD == request.messageType) {
				// For field messages MSG_LEN comes from the header; every other type stores 0, not
				// the byte-array length.
				pstmt.setLong(14, sheader.getMsgLen());
			}else {
				pstmt.setLong(14, 0);
			}
			
			// With -1 the whole array is stored; otherwise ByteArrayInputStream caps the range at
			// the array length. For example, under the default 8000 a 12000-byte message keeps its
			// first 8000 bytes, while a 500-byte message is stored whole.
			if (maxMsgLen == -1)
				pstmt.setBinaryStream(15, new ByteArrayInputStream(message));
			else
				pstmt.setBinaryStream(15, new ByteArrayInputStream(message, 0, maxMsgLen));

			// set dup guid
			if (StringUtils.hasText(dupGuid)) {
				// DUP_GUID is set only on the retry path, where it holds the GUID that collided.
				pstmt.setString(16, dupGuid);
			} else {
				pstmt.setNull(16, Types.VARCHAR);
			}
			

			// error 메세지 set
			if(StringUtils.hasText(sheader.getMessageCode()) && sheader.getMsgCnt() > 0) {
				// Only the first header message is stored: its basic text and a newline, then each
				// detail message separated by newlines. For example, basic "B" with details "d1"
				// and "d2" gives "B\nd1\nd2".
				pstmt.setString(17, sheader.getMessageCode());
				
				DefaultMessage errorMsg = sheader.getMsgs().get(0);
				StringBuilder errMsgCtt = new StringBuilder();
				errMsgCtt.append(errorMsg.getBasicMsg());
				errMsgCtt.append("\n");
				
				if(errorMsg.getDetailMsgCnt() > 0 ) {
					for(int j = 0; j < errorMsg.getDetailMsgCnt(); j++ ) {
						if(j != 0) errMsgCtt.append("\n");
						errMsgCtt.append(errorMsg.getDetailMsgs().get(j));
					}
				}
				
				String strErrMsgCtt = errMsgCtt.toString();
				if(strErrMsgCtt.length() > 0 ) {
					// getBytes and InputStreamReader both use the platform default charset, and
					// the stream range limits the text to MAX_ERR_MSG_LEN bytes; shorter text
					// passes whole.
					byte[] bytesToWrite = strErrMsgCtt.getBytes();	
					pstmt.setCharacterStream(18, 
							new InputStreamReader(new ByteArrayInputStream(bytesToWrite, 0, MAX_ERR_MSG_LEN)));
				} else {
					pstmt.setNull(18, Types.VARCHAR);
				}
			} else {
				// With no message code or no messages, both error columns are NULL.
				pstmt.setNull(17, Types.VARCHAR);
				pstmt.setNull(18, Types.VARCHAR);
			}
			
			
			pstmt.setString(19, domainId);

			pstmt.executeUpdate();
		} catch (Exception e) {
			logger.error("request tran[{}/{}/{}/{}/{}/{}/{}/{}/{}] for [{}] image logging is failed.",
					sheader != null ? sheader.getGuid() : "Na",
					sheader != null ? sheader.getTrxCd() : "Na",
					request != null ? request.nodeName : "Na",
					request != null ? request.containerName : "Na",
					request != null ? request.contextName : "Na",
					(request != null && request.application != null ? request.application.getApplicationName() : "Na"),
					(request != null && request.service != null ? request.service.getServiceName() : "Na"),
					(request != null && request.serviceOperation != null ? request.serviceOperation.getOperationName() : "Na"),
					query,inoutCd == "I" ? "Input" : "Output", e);
			// Rethrown unchanged so insertImgLog can test it for a duplicate-key SQLException.
			throw e;
		} finally {
			// Close failures are ignored so they cannot replace the original exception or turn a
			// successful insert into a failure.
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ee) {
				}
			if (con != null)
				try {
					con.close();
				} catch (Exception ee) {
				}
		}
	}

	/**
	 * Writes the message text to the I/O message logger. With a pending error it is written at
	 * debug, with a null array logged as empty text. Otherwise it is written at info only when the
	 * service's applied log level has a level() value no greater than DEBUG's, or, when no level
	 * applies, when LogUtils' global I/O switch is on.
	 */
	protected void writeMessageLog(byte[] reqDatab, String ioFlag, DefaultControlParametersImpl cntlParam, String encoding, ContextHeader cheader, Throwable error) throws UnsupportedEncodingException {
		if(!StringUtils.hasText(encoding)) {
			encoding = "UTF-8";
		}
		if(error != null){
			if(reqDatab != null){
				LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, new String(reqDatab, encoding));
			}else{
				LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, "");	
			}
			return;
		}
		
		boolean writeFlag = LogUtils.isWritingIOMessage();
		ApplicationLogLevel appliedLogLevel = null;
		if(cntlParam != null)
			appliedLogLevel = cntlParam.getAppliedLogLevel(cheader);
		
		if(appliedLogLevel != null){
			// The service-level setting overrides the global switch in both directions; a level
			// above DEBUG disables writing even when LogUtils enables it.
			if(appliedLogLevel.level() <= ApplicationLogLevel.DEBUG.level()){
				writeFlag = true;
			}else{
				writeFlag = false;
			}
		}
		
		logger.debug("io message write flag [{}], serviceOperation's log level [{}], writeFlag [{}]", LogUtils.isWritingIOMessage(), appliedLogLevel, writeFlag);
		if(writeFlag){
			LogUtils.getIOMessageLogger().info("[{}]{}", ioFlag, new String(reqDatab, encoding));
		}
	}
	
	/**
	 * 온라인 전문수신 트렌젝션에 대한 ILOG 데이터(BINARY)를 데이터베이스에 트레징한다. 응답전문에 대한 ILOG데이터를
	 * 데이터베이스에 저장한다.
	 * 
	 * @param datasource
	 * @param request
	 * @param message
	 * @return
	 */
	public boolean traceResponseMessage(DataSource datasource, ResolvedRequest request, ResolvedResponse response, byte[] message) {
		// Invalid input is reported by a warning and a false return rather than an exception.
		if (datasource == null || request == null || message == null
				|| message.length <= 0 || request.header == null
				|| response == null || response.header == null) {
			logger.warn(
					"can not tran response image logging for insufficient information. [{}]//[{}]/[{}][{}][{}]",
					datasource, request, message != null ? message.length : "Na",
					(request != null ? request.header != null : "false"),
					(response != null ? response.header != null : "false"));
			return false;
		}
		
		
		
		// Parameters come from the response header's container, but insertImgLog reads the
		// business date from the request header's container.
		DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;
		
		DefaultSystemCommonImpl systemCommon = null;
		DefaultControlParametersImpl cntlParam = null;
		DefaultMtrxControlParameterImpl mtrxCtrlParam = null;

		if (sheader.getDataContainer() != null) {
			systemCommon = (DefaultSystemCommonImpl) sheader.getDataContainer()
					.get(CommDataContainerDefinitions.BXM_SYSTEM_COMM);
			cntlParam = (DefaultControlParametersImpl) sheader
					.getDataContainer().get(
							CommDataContainerDefinitions.BXM_SVC_PARAM);
			mtrxCtrlParam = (DefaultMtrxControlParameterImpl) sheader
					.getDataContainer().get(
							CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM);
			
			if(mtrxCtrlParam == null) {
				mtrxCtrlParam = DefaultMtrxControlParameterImpl
				.loadMtrxCntlParameter(datasource, sheader);
				sheader.getDataContainer().put(CommDataContainerDefinitions.BXM_MTRX_CTRL_PARAM, mtrxCtrlParam);
			}
		}
		
		// Field message type을 경우 Message Log를 남긴다.
		try {
			// The response's own message type decides whether it is echoed, while the request's
			// encoding is used to decode it.
			if(response.messageType == MessageType.FLD)
				writeMessageLog(message, "O", cntlParam, request.encoding, sheader, response.getExistingException());
		} catch (UnsupportedEncodingException e1) {
			logger.warn("Response message can not write to message log. GUID : [{}]", sheader.getGuid());
		}
		
		
		// Output image rows are written only when this setting is true. It defaults to false, in
		// which case the method returns true after the message-log step.
		boolean outputImgLogging = Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.output.image.logging", "false"));
		
		if(outputImgLogging == true){
			logger.debug("Start to insert output msg data. GUID: [{}]", sheader.getGuid());
			
			if(mtrxCtrlParam != null && mtrxCtrlParam.isImgLogYn() == false) {
				logger.debug("Image log is skip !!!");
				return true;
			}
			
			if(cntlParam != null && cntlParam.isImgLogSkipYn() == true) {
				logger.debug("SVC_PARAM.imgLogSkipYn is true. tracing image log is skip!!!");
				return true;
			}
			insertImgLog(datasource, sheader, request, response, message, "O");
			
		}
		
		return true;
	}

	/**
	 * Large messages get no special handling; this call behaves exactly like traceRequestMessage.
	 */
	public boolean traceLargeRequestMessage(DataSource datasource,
			ResolvedRequest request, byte[] message) {
		return this.traceRequestMessage(datasource, request, message);
	}

	public boolean traceLargeResponseMessage(DataSource datasource,
			ResolvedRequest request, ResolvedResponse response, byte[] message) {
		return this.traceResponseMessage(datasource, request, response, message);
	}

	/**
	 * Resolves the business date and GUID, then inserts one row. A duplicate key ends in
	 * CannotCreateImageLoggingException whether or not the retry under a fresh GUID succeeds. Any
	 * other failure goes to the fallback file, and only an IOException from that write is thrown,
	 * so an unset file path leaves the failure logged but not thrown.
	 */
	private void insertImgLog(DataSource datasource, DefaultSystemHeader sheader, ResolvedRequest request, ResolvedResponse response, byte[] message, String inoutType) {
		// retrieve bizDate object
		BusinessDate bizDate = null;
		if (request.header.getDataContainer() != null) {
			bizDate = (BusinessDate ) request.header
					.getDataContainer().get(
							CommDataContainerDefinitions.BXM_BIZ_DATE);
		}
		// get current business date from DB if bizDate is null
		if (bizDate == null) {
			// Falls back to a database lookup when the container holds no business date.
			bizDate = BusinessDateUtils.getCurrentBusinessDate(datasource,
					sheader, false);
		}
		
		// A blank GUID is replaced and stored on the header, so the header carries the generated
		// value after this call.
		if(StringUtils.hasText(sheader.getGuid()) == false) {
			String newGuid = DefaultGuidGenerator.generateInitialGuid();
			logger.debug("global id is not exist. New global id is created. header globalId [{}], new [{}]", sheader.getGuid(), newGuid);
			sheader.setGuid(newGuid);
		}
		
		String guid = sheader.getGuid();
		
		try {
			this.checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request, response, message, guid, inoutType, null);
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			String errMsg = "";
			String dupGuid = "";
			// Duplicate detection is delegated to SqlExceptionTranslator for this data source's
			// database.
			if(e instanceof SQLException && SqlExceptionTranslator.isDuplicatedKeyException(datasource, (SQLException) e)) {

				logger.debug("Image Logging GLOB_ID and MSG_INOUT_CD duplicated. Retry Image Logging Process");
				// 1. create sub global id
				try {
					// The colliding GUID goes into DUP_GUID and the row is stored under a new one;
					// the header itself keeps the original GUID.
					dupGuid = sheader.getGuid();
					guid = DefaultGuidGenerator.generateInitialGuid();
					
					this.checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request, response, message, guid, inoutType, dupGuid);

				} catch (Exception ie) {
					// image logging is duplicated and retry image logging is failed
					logger.error("request duplication guid tran[{}/{}/{}/{}/{}/{}/{}] for [{}] image logging is failed.",
							sheader != null ? sheader.getTrxCd() : "Na",
							request != null ? request.nodeName : "Na",
							request != null ? request.containerName : "Na",
							request != null ? request.contextName : "Na",
							(request != null && request.application != null ? request.application.getApplicationName() : "Na"),
							(request != null && request.service != null ? request.service.getServiceName() : "Na"),
							(request != null && request.serviceOperation != null ? request.serviceOperation.getOperationName() : "Na"),
							inoutType == "I" ? "Input" : "Output", ie);
				}
				// duplicate exception case
				errMsg = String.format("image log guid duplicated, new[%s], type[%s], dup[%s]", guid, inoutType == "I" ? "Input" : "Output", dupGuid);
				// Thrown even after a successful retry, so callers see a duplicate as a failure
				// whose message names both the new and the duplicated GUIDs.
				throw new CannotCreateImageLoggingException(errMsg, e);
			}
				
			errMsg = String.format("Image logging is failed. guid[%s], type[%s]",  guid, inoutType == "I" ? "Input" : "Output");
			try{
				logger.error("DB Image logging is failed. Retry file image Logging.");
				// Non-duplicate failures, including exceptions that are not SQLExceptions, are
				// written to the file.
				this.writeImageLogInFile(message);
			
			}catch(IOException ie){
				// image logging is failed and retry image logging is failed
				logger.error(ie.getMessage(), ie);
				throw new CannotCreateImageLoggingException(errMsg, ie);
			}
		}
		
		
	}

	/**
	 * Appends a newline and the raw bytes to image_<date>.log under the directory named by the
	 * system property, creating missing parent directories. The date text comes from
	 * DateUtils.getCurrentDate(2), so files roll over with whatever value that returns.
	 */
	private void writeImageLogInFile(byte[] message) throws IOException {
		
		OutputStream out = null;
		final String filePath = System.getProperty(IMAGE_LOG_FILE_PATH);
		
		if(!StringUtils.hasLength(filePath)){
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(filePath).append("/").append("image_").append(DateUtils.getCurrentDate(2)).append(".log");
		
		
		try {
			File file = new File(sb.toString());
			if(file.exists() == true){
				if (file.isDirectory()) {
			        throw new IOException("File '" + file + "' exists but is a directory");
			    }
			    if (file.canWrite() == false) {
			        throw new IOException("File '" + file + "' cannot be written to");
			    }
			}else{
				File parent = file.getParentFile();
		        if (parent != null) {
		            // mkdirs also returns false when the directory already exists, so the
		            // isDirectory check keeps that case from being an error.
		            if (parent.mkdirs() == false && parent.isDirectory() == false) {
		                throw new IOException("Directory '" + parent + "' could not be created");
		            }
		        }
			}
			
			// Opened in append mode so entries from repeated failures accumulate in the same file.
			out = new FileOutputStream(file, true);
			out.write("\n".getBytes());
			out.write(message);
			out.close();
			
		}finally{
			if(out != null) out.close();
		}	
		
	}
}
