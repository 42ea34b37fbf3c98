/*
 * Records request and response messages in two places: an I/O message log written through LogUtils
 * and, for requests only, a row in an image log table named by a two-digit day of month.
 * traceRequestMessage checks its inputs, writes the I/O log for fixed-length (FLD) messages, then
 * calls insertImgLog. insertImgLog makes sure the header carries a GUID and calls
 * checkDuplicatedAndInsertTranILog to bind and run the INSERT. On a duplicate-key failure it
 * inserts once more under a fresh GUID, keeping the old one as DUP_GUID. traceResponseMessage only
 * writes the I/O log, and the large-message variants delegate to the normal ones.
 */
package bxm.dft.request;

import bxm.common.logging.ApplicationLogLevel;
import bxm.common.util.LogUtils;
import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.common.util.ThreadSafeSimpleDateFormat;
import bxm.context.das.SqlExceptionTranslator;
import bxm.dft.common.util.DefaultGuidGenerator;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.SimpleSystemHeader;
import bxm.dft.context.control.impl.DefaultControlParametersImpl;
import bxm.dft.defs.CommDataContainerDefinitions;
import bxm.dft.util.BusinessDate;
import bxm.dft.util.impl.BusinessDateUtilsImpl;
import bxm.request.CannotCreateImageLoggingException;
import bxm.request.ContextHeader;
import bxm.request.RequestTrace;
import bxm.request.ResolvedRequest;
import bxm.request.ResolvedResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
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
 * 요청/응답 전문을 I/O 메시지 로그에 기록하고, 요청 전문은 BXM_LOG_IMG_ 테이블에 이미지 로그로 적재한다.
 */
public class SimpleRequestTrace implements RequestTrace {

	/**
	 * Table name prefix; the two-digit day is inserted between this and the column list, giving
	 * names such as BXM_LOG_IMG_07.
	 */
	private static final String INSERT_ILOG_SQL_FRAG = "INSERT INTO BXM_LOG_IMG_";
	/**
	 * Column list with 18 placeholders; positions 1 to 18 are bound in
	 * checkDuplicatedAndInsertTranILog in this exact order, so adding a column means changing both
	 * the list and the bindings.
	 */
	private static final String INSERT_BLOB_ILOG_SQL = " ( GUID, MSG_INOUT_CD, TRX_CD, NODE_NAME, CONTAINER_NM, CONTEXT_NM "
			+ " , BXM_APP_ID, SVC_NM, OP_NM, OMM_FQN, LOG_OCCUR_DTTM "
			+ " , MSG_ENCODING_CD, MSG_TYPE_CD, MSG_LEN, MSG_DATA "
			+ " , DUP_GUID, ERR_CD, ERR_MSG_CTT) "
			+ " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Pads the day number to two digits, so 7 becomes "07" and the table suffix always has two
	 * characters.
	 */
	private ThreadSafeDecimalFormat dForm = new ThreadSafeDecimalFormat("00");
	/**
	 * Formats LOG_OCCUR_DTTM to milliseconds; the field is shared by all calls on this instance,
	 * hence the thread-safe formatter.
	 */
	private ThreadSafeSimpleDateFormat logOccurDttmForm = new ThreadSafeSimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Upper bound on the bytes streamed into MSG_DATA; longer messages are cut to their first 8000
	 * bytes.
	 */
	private static final int MAX_MSG_LEN = 8000;
	/**
	 * Upper bound on the bytes of error text streamed into ERR_MSG_CTT.
	 */
	private static final int MAX_ERR_MSG_LEN = 4000;
	private Logger logger = LoggerFactory.getLogger(SimpleRequestTrace.class);

	/**
	 * 요청 전문을 메시지 로그에 기록하고 이미지 로그 테이블에 적재한다.
	 */
	@Override
	public boolean traceRequestMessage(DataSource datasource, ResolvedRequest request, byte[] message) {

		// Health-check transactions are acknowledged with no message log and no database write.
		if( request != null && request.healthCheckTran ) {
			return true;
		}

		// For requests, missing pieces are fatal: the log line shows which inputs were null or
		// empty, and a CannotCreateImageLoggingException is thrown, whereas traceResponseMessage
		// just returns false.
		if (datasource == null || request == null || message == null || message.length <= 0 || request.header == null) {
			logger.error("can not tran request image logging for insufficient information. datasource's isNull : [{}], ResolvedRequest's isNull : [{}]"
				+ ", message byte array's isNull : [{}], message.length : [{}], request.header's isNull : [{}]"
				, new Object[]{datasource==null, request==null, message == null, (message != null) ? message.length : "Na", (request != null) ? request.header != null  : "false"});
			String errMsg = String.format("can not tran request image logging for insufficient information.");
			throw new CannotCreateImageLoggingException(errMsg);
		}

		// The request header must be a SimpleSystemHeader; any other ContextHeader type fails here
		// with ClassCastException.
		SimpleSystemHeader sheader = (SimpleSystemHeader) request.header;

		// Per-service control parameters come from the header's data container when it has one;
		// null leaves writeMessageLog on the global I/O log switch.
		DefaultControlParametersImpl cntlParam = null;
		if (sheader.getDataContainer() != null) {
			cntlParam = (DefaultControlParametersImpl) sheader.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		}

		try {
			// Only fixed-length (FLD) messages go to the I/O message log; every type still reaches
			// the image log below.
			if (request.messageType == RequestTrace.MessageType.FLD) {
				writeMessageLog(message, "I", cntlParam, request.encoding, sheader, request.getExistingException());
			}
		} catch (UnsupportedEncodingException e1) {
			// An unknown encoding name only costs the text log entry; the image log insert still
			// runs.
			logger.warn("Request message can not write to message log. GUID : [{}]", sheader.getUuid());
		}

		// Failures here surface to the caller as CannotCreateImageLoggingException thrown by
		// insertImgLog.
		insertImgLog(datasource, sheader, request, null, message, "I");

		return true;
	}

	/**
	 * 업무일자 기준 이미지 로그 테이블에 전문을 적재한다. 중복된 GUID 가 있으면 함께 기록한다.
	 */
	private void checkDuplicatedAndInsertTranILog(SimpleSystemHeader sheader, DataSource datasource, BusinessDate bizDate
	            , ResolvedRequest request, ResolvedResponse response, byte[] message, String guid, String dupGuid, String inoutCd) throws Exception {

		Connection con = null;
		PreparedStatement pstmt = null;
		// Taken once, so LOG_OCCUR_DTTM reflects the start of this insert attempt.
		long loggingTime = System.currentTimeMillis();
		String query = null;
		try {

            // When the request already carries an exception, it and the header's error messages
            // are dumped at trace level; this changes nothing in the row.
            if( request.getExistingException() != null ) {
                logger.trace(" exception {}", request.getExistingException().getMessage(), request.getExistingException());
                logger.trace(" header error code {}", sheader.getMessageCode());
                for(int i=0; i<sheader.getMessages().size(); i++) {
                    logger.trace(" header error message {}", sheader.getMessages().get(i));
                }
                for(int i=0; i<sheader.getDetailMessages().size(); i++) {
                    logger.trace(" header error detail message {}", sheader.getDetailMessages().get(i));
                }
            }

			// A new connection for each insert, closed in finally; no explicit commit is issued
			// here.
			con = datasource.getConnection();

			// 업무일자 있으면 일자를 가져온다.
			int day = ( bizDate != null ) ?
			        Integer.parseInt(bizDate.getBizDt().substring(6)) : new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_MONTH);

			// The day is read from the business date from character 6 onward, or from today's
			// calendar day when there is none; for example, a business date ending in "05" parses
			// to 5 and targets BXM_LOG_IMG_05.
			query = INSERT_ILOG_SQL_FRAG + dForm.format(day) + INSERT_BLOB_ILOG_SQL;
			pstmt = con.prepareStatement(query);

			// Blank values are stored as the literal "Na" rather than NULL, here and in the
			// following name columns.
			pstmt.setString(1, ( StringUtils.hasText(guid) ? guid : "Na" ) );
			pstmt.setString(2, inoutCd);
			pstmt.setString(3, "Na");
			pstmt.setString(4, ( StringUtils.hasText(request.nodeName) ? request.nodeName : "Na" ) ); // node 명
			pstmt.setString(5, ( StringUtils.hasText(request.containerName) ? request.containerName : "Na" ) ); // container 명
			pstmt.setString(6, ( StringUtils.hasText(request.contextName) ? request.contextName : "Na" ) ); // context 명
			pstmt.setString(7, ( (request.application != null && StringUtils.hasText(request.application.getApplicationName())) ?
					request.application.getApplicationName() : "Na" ) );
			pstmt.setString(8, ( (request.service != null && StringUtils.hasText(request.service.getServiceName()) ) ?
					request.service.getServiceName() : "Na" ) );
			pstmt.setString(9, ( (request.serviceOperation != null && StringUtils.hasText(request.serviceOperation.getOperationName()) ) ?
					request.serviceOperation.getOperationName() : "Na" ) );

			// OMM_FQN holds the class name of the request data for inbound rows and of the
			// response data for outbound rows; response must be non-null when inoutCd is "O".
			if ( "I".equals(inoutCd)) {
				pstmt.setString(10, ( request.requestData != null ?
						request.requestData.getClass().getName() : "Na" ) );
			} else if( "O".equals(inoutCd)) {
				pstmt.setString(10, ( response.responseData != null ?
						response.responseData.getClass().getName() : "Na" ) );
			} else {
				pstmt.setString(10, "Na");
			}

			pstmt.setString(11, logOccurDttmForm.format(new Date(loggingTime))); // 로그발생일시
			// An encoding is recorded only for FLD messages, defaulting to UTF-8; other types
			// store NULL.
			if( RequestTrace.MessageType.FLD == request.messageType ) {
				String encoding = StringUtils.hasText(request.encoding) ? request.encoding : "UTF-8";
				pstmt.setString(12, encoding); // 메시지인코딩코드
			} else {
				pstmt.setNull(12, java.sql.Types.VARCHAR); // 메시지인코딩코드
			}

            String msgTypeCd = null;
            // request.messageType must be non-null, since a switch on a null enum throws
            // NullPointerException.
            switch( request.messageType ) {
            	case BIN :
            		msgTypeCd = "4";
            		break;
            	case CHAR :
            		msgTypeCd = "9";
            		break;
            	case FLD :
            		msgTypeCd = "1";
            		break;
        		case JSON :
        		    msgTypeCd = "5";
        		    break;
            	case SERIALIZED_OBJ :
            		msgTypeCd = "3";
            		break;
        		case XML :
        		    msgTypeCd = "2";
        		    break;
    		    default :
    		        msgTypeCd = "9";
    		        break;
            }
            
            // 메시지타입코드 - FLD : '1', XML : '2', Serialized Object : '3',
			// 바이너리 : '4', JSON : '5', 그 외 : '9'
			pstmt.setString(13, msgTypeCd);
						
			// For FLD, MSG_LEN keeps the full original length even when MSG_DATA is truncated; a
			// 10000-byte message stores 10000 here but only 8000 bytes of data. Other types store
			// 0.
			if( RequestTrace.MessageType.FLD == request.messageType ) {
			    pstmt.setLong(14, message.length);
			} else {
				pstmt.setLong(14, 0);                        
			}

			// ByteArrayInputStream limits the readable length to the array size, so a 300-byte
			// message streams all 300 bytes and a 10000-byte one only its first 8000.
			pstmt.setBinaryStream(15, new ByteArrayInputStream(message, 0, MAX_MSG_LEN));

			// A non-blank dupGuid is passed only on the retry path in insertImgLog, where it holds
			// the GUID that collided.
			if (StringUtils.hasText(dupGuid)) {
					pstmt.setString(16, dupGuid);
			} else {
				pstmt.setNull(16, java.sql.Types.VARCHAR);
			}

			// The error columns are filled only when the header has a message code and at least
			// one message; otherwise both stay NULL.
			if (StringUtils.hasText(sheader.getMessageCode())
			        && sheader.getMessageCount() > 0) { // 에러코드가 있다.

				pstmt.setString(17, sheader.getMessageCode());

				String errorMsg = sheader.getMessages().get(0);
				StringBuilder errMsgCtt = new StringBuilder();

				// All messages, then all detail messages, are gathered into one text, with
				// newlines between the entries of each loop.
				if (sheader.getMessageCount() > 0) {
					for (int j = 0; j < sheader.getMessageCount(); j++) {
						if (j != 0)
							errMsgCtt.append("\n");
						errMsgCtt.append(sheader.getMessages().get(j));
					}
				}

				if (sheader.getDetailMessageCount() > 0) {
				    for (int j = 0; j < sheader.getDetailMessageCount(); j++) {
				        if (j != 0)
				            errMsgCtt.append("\n");
				        errMsgCtt.append(sheader.getDetailMessages().get(j));
				    }
				}

				String strErrMsgCtt = errMsgCtt.toString();

				if (strErrMsgCtt.length() > 0) {

					// The text is encoded and read back with the platform default charset, and at
					// most 4000 of its bytes are passed to the column.
					byte[] bytesToWrite = strErrMsgCtt.getBytes();
					pstmt.setCharacterStream(18, new InputStreamReader(
							new ByteArrayInputStream(bytesToWrite, 0, MAX_ERR_MSG_LEN)));

				} else {
					pstmt.setNull(18, java.sql.Types.VARCHAR);
				}

			} else {
				pstmt.setNull(17, java.sql.Types.VARCHAR);
				pstmt.setNull(18, java.sql.Types.VARCHAR);
			}

			// A duplicate GUID surfaces here as an SQLException, which insertImgLog inspects to
			// decide on a retry.
			pstmt.executeUpdate();

		} catch (Exception e) {
			// Logs the row's identifying values and the SQL, then rethrows so insertImgLog can
			// tell a duplicate key from other failures.
			logger.error("request tran[{}/{}/{}/{}/{}/{}/{}/{}/{}] image logging is failed."
					, sheader != null ? sheader.getUuid() : "Na"
					, "Na"
					, (request != null) ? request.nodeName : "Na"
					, (request!=null) ? request.containerName : "Na" // container 명
					, (request!=null) ? request.contextName : "Na" // context 명
					, ( (request != null && request.application != null) ? request.application.getApplicationName() : "Na" )
					, ( (request != null && request.service != null ) ? request.service.getServiceName() : "Na" )
					, ( (request != null && request.serviceOperation != null ) ? request.serviceOperation.getOperationName() : "Na" )
					, query, e);
			throw e;
		} finally {
			// Close failures are ignored so they cannot hide the insert's own outcome.
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			if (con != null)
				try {
					con.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * 송수신 전문 입출력 로깅
	 */
	protected void writeMessageLog(byte[] reqDatab, String ioFlag,
			DefaultControlParametersImpl cntlParam, String encoding, ContextHeader cheader, Throwable error)
			throws UnsupportedEncodingException {

		// A blank encoding defaults to UTF-8, the same default the image log column uses.
		if( !StringUtils.hasText(encoding) ) {
			encoding = "UTF-8";
		}

		// When an exception accompanies the message, the text always goes to the I/O logger at
		// debug level and the per-service level check below is skipped.
		if( error != null ) {

			if( reqDatab != null ) {
				LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, new String(reqDatab, encoding));
			} else {
				LogUtils.getIOMessageLogger().debug("[{}]{}", ioFlag, "");
			}

			return;

		}

		// Starts from the global I/O message switch; a per-service level, when configured,
		// replaces it completely.
		boolean writeFlag = LogUtils.isWritingIOMessage();
		ApplicationLogLevel appliedLogLevel = null;

		// Execution Parameters 에 서비스별 I/O Message LogLevel 설정이 있을 경우 사용.
		if (cntlParam != null) {
			appliedLogLevel = cntlParam.getAppliedLogLevel(cheader);
		}
		if (appliedLogLevel != null) {
			// A service level at or below DEBUG turns writing on and anything above turns it off,
			// so a service set to DEBUG is logged even when the global switch is off.
			if (appliedLogLevel.level() <= ApplicationLogLevel.DEBUG.level()) {
				writeFlag = true;
			} else {
				writeFlag = false;
			}
		}

		logger.debug("io message write flag [{}], serviceOperation's log level [{}], writeFlag [{}]"
			, new Object[] {
			LogUtils.isWritingIOMessage(), appliedLogLevel,  writeFlag});

		if (writeFlag) {
			// Written at info level, prefixed with the direction flag, for example "[I]" for a
			// request.
			LogUtils.getIOMessageLogger().info("[{}]{}", ioFlag, new String(reqDatab, encoding));
		}
	}

	/**
	 * 응답 전문을 메시지 로그에 기록한다.
	 */
	@Override
	public boolean traceResponseMessage(DataSource datasource, ResolvedRequest request, ResolvedResponse response, byte[] message) {

		// Responses with missing pieces are skipped with a warning and a false result instead of
		// an exception.
		if (datasource == null || request == null || message == null || message.length <= 0 || request.header == null || response == null || response.header == null) {
			logger.warn("can not tran response image logging for insufficient information. "
			        + "[{}]//[{}]/[{}][{}][{}]"
					, datasource, request, (message != null) ? message.length : "Na", (request != null) ? request.header != null  : "false", (response != null) ? response.header != null  : "false");
			return false;
		}

		// The response header must be a DefaultSystemHeader for this cast to succeed.
		DefaultSystemHeader sheader = (DefaultSystemHeader) response.header;

		DefaultControlParametersImpl cntlParam = null;
		if (sheader.getDataContainer() != null) {
			cntlParam = (DefaultControlParametersImpl) sheader
					.getDataContainer().get(CommDataContainerDefinitions.BXM_SVC_PARAM);
		}

		try {
			if (response.messageType == RequestTrace.MessageType.FLD) {
				// The response text is decoded with the request's encoding.
				writeMessageLog(message, "O", cntlParam, request.encoding, sheader, response.getExistingException());
			}
		} catch (UnsupportedEncodingException e1) {
			logger.warn("Response message can not write to message log. GUID : [{}]"
				, sheader.getGuid());
		}

		// No image log row is written for responses.
		return true;
	}

	/**
	 * message 대용량 큰 사이즈 이상 처리가 필요할 경우 구현 경우 구현하지 않음
	 */
	public boolean traceLargeRequestMessage(DataSource datasource,
			ResolvedRequest request, byte[] message) {
		// Large requests take the same path, so their image log data is also cut at MAX_MSG_LEN
		// bytes.
		return traceRequestMessage(datasource, request, message);
	}

	/**
	 * message 대용량 큰 사이즈 이상 처리가 필요할 경우 구현 경우 구현하지 않음
	 */
	public boolean traceLargeResponseMessage(DataSource datasource,
			ResolvedRequest request, ResolvedResponse response, byte[] message) {
		return traceResponseMessage(datasource, request, response, message);
	}

	/**
	 * Looks up the current business date, ensures the header has a GUID and inserts the image log
	 * row, retrying once under a new GUID when the first insert hits a duplicate key.
	 */
	private void insertImgLog(DataSource datasource, SimpleSystemHeader sheader, ResolvedRequest request
			, ResolvedResponse response, byte[] message, String inoutType) {

		// The business date is fetched from the datasource on every call; if the lookup yields
		// null, the insert falls back to the calendar day.
		BusinessDate bizDate = null;
		if (bizDate == null) {
			bizDate = BusinessDateUtilsImpl.getCurrentBusinessDate(datasource);
		}

		// A missing GUID is generated and stored back into the header, so later processing of this
		// request sees the same value.
		if ( !StringUtils.hasText(sheader.getUuid()) ) {
			String newGuid = DefaultGuidGenerator.generateInitialGuid();
			logger.debug("global id is not exist. New global id is created. header globalId [{}], new [{}]"
			        , sheader.getUuid(), newGuid);
			sheader.setUuid(newGuid);
		}

		String guid = sheader.getUuid();

		try {
			// First attempt, with no DUP_GUID.
			checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request,
			        response, message, guid, null, inoutType);
			return;
		} catch (Exception e) {

			String errMsg = "";

			logger.debug("Image Logging GLOB_ID duplicated. Retry Image Logging Process");

			String dupGuid = "";

			// Only errors that SqlExceptionTranslator classifies as duplicate keys for this
			// datasource are retried; anything else is wrapped at once.
			if (e instanceof SQLException && SqlExceptionTranslator.isDuplicatedKeyException(datasource, (SQLException) e)) {
				try {
					// The colliding GUID goes to DUP_GUID and the row is inserted under a newly
					// generated one; the header keeps its original GUID.
					dupGuid = sheader.getUuid();
					guid  = DefaultGuidGenerator.generateInitialGuid();
					checkDuplicatedAndInsertTranILog(sheader, datasource, bizDate, request, response, message, guid, dupGuid, inoutType);
				} catch (Exception ie) {
					// A failed retry is only logged here; the exception below is thrown in either
					// case.
					logger.error("request duplication guid tran[{}/{}/{}/{}/{}/{}/{}] image logging is failed.", "Na"
							, (request != null) ? request.nodeName : "Na"
							, (request!=null) ? request.containerName : "Na" // container 명
							, (request!=null) ? request.contextName : "Na" // context 명
							, ( (request != null && request.application != null) ? request.application.getApplicationName() : "Na" )
							, ( (request != null && request.service != null ) ? request.service.getServiceName() : "Na" )
							, ( (request != null && request.serviceOperation != null ) ? request.serviceOperation.getOperationName() : "Na" )
							, ie);
				}

				// After the retry block the caller receives a CannotCreateImageLoggingException
				// naming both the new and the duplicated GUID.
				errMsg = String.format("image log guid duplicated, new[%s], dup[%s]", guid, dupGuid);
				throw new CannotCreateImageLoggingException(errMsg, e);

			} else {

				// Non-duplicate failures are wrapped with the GUID used, without a retry.
				errMsg = String.format("Image logging is failed. guid[%s]", guid);
				throw new CannotCreateImageLoggingException(errMsg, e);

			}
		}
	}

}
