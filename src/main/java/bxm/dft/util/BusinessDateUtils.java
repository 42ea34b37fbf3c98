/*
 * Looks up business-date data (the current business and transaction date, the date record for a
 * given day, holiday status, period end dates and period calculations) by borrowing one JDBC
 * connection and handing it to the matching BusinessDateUtilsImpl method. Each method closes its
 * connection in a finally block and ignores errors from close. Each one rethrows
 * DefaultRuntimeException unchanged and wraps any other Throwable in a DefaultRuntimeException
 * with code "BXME30000". getCurrentBusinessDate takes its DataSource from the caller; the other
 * methods use the current application's container DataSource.
 */
package bxm.dft.util;

import bxm.common.util.DateUtils;
import bxm.common.util.StringUtils;
import bxm.container.ApplicationContextTrace;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.context.DefaultApplicationContext;
import bxm.dft.context.DefaultSystemHeader;
import bxm.dft.context.control.impl.DefaultTestParameter;
import bxm.dft.util.impl.BusinessDateUtilsImpl;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 휴일, 영업일자 
 */
public abstract class BusinessDateUtils {

	/** 로거 */	
    private static Logger logger = LoggerFactory.getLogger(BusinessDateUtils.class);
    
	/** 년 자릿수 */
	public static final int LEN_DATE_YEAR = 4;
	/** 월 자릿수 */
	public static final int LEN_DATE_MONTH = 2;
	/** 일자리 수 */
	public static final int LEN_DATE_DAY = 2;
	
	/** 계산 날자 옵션(1일자계산  */
	public static final int CALC_DATE_ONE = 1;
	/** 계산 날자 옵션(양일자 계산)  */
	public static final int CALC_DATE_BOTH = 2;

	/** 구분 유형 : 일자 유형 */
	public static final int DATE_TYPE_CAL_DATE = 1;
	/** 구분 유형 : 영업일 유형 */
	public static final int DATE_TYPE_BIZ_DATE = 2;
	
	
    /**
     * 현재 업무일자를 획득한다.(내부용)
     *
     * @return BussinessDate 영업일자
     */
    private static BusinessDate getCurrentBusinessDate(DataSource dataSource) {
        // Only the DataSource reaches the impl here, so no domain ID and no test parameter affect
        // the result; this path is taken only when the system-date config switch is on.
        return BusinessDateUtilsImpl.getCurrentBusinessDate(dataSource);
    }
	
	/**
	 * 현재 업무일자를 획득한다.
	 * @param dataSource 데이터 소스
	 * @param systemHeader 공통 헤더
	 * @return BusinessDate 영업일자 및 거래일자
	 */
	public static BusinessDate getCurrentBusinessDate(DataSource dataSource, 
			DefaultSystemHeader systemHeader, boolean isBatch) {
		// Stays null until the database path assigns it; the system-date path returns early, so
		// the null checks and the debug log below apply only to the database path.
		BusinessDate bizDate = null;
		
		Connection con = null;
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key
		// (default "false") or any other value selects the database path.
		boolean userSystemDateAsBizDate =  Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.systemdate.use.as.bizdate","false"));
		logger.debug(" BXM CONFIG - key : {}, value : {}"
				,"bxm.dft.system.systemdate.use.as.bizdate"
				,userSystemDateAsBizDate);
		if (userSystemDateAsBizDate){
			return BusinessDateUtils.getCurrentBusinessDate(dataSource);
		}else{
			try { 
				// Outside a test server this stays null, so the check before the lookup falls
				// through to the real current business date.
				DefaultTestParameter testParam = null;
				
				//Test 서버인경우만 테스트 관련 정보를 조회한다.
				if(DefaultApplicationContext.isTestServer()){
					
					//배치가 아닌 경우
					if(!isBatch){
						
						//User에 대한 테스트 정보 조회
						testParam = DefaultTestParameter.getTestParameter(dataSource, "U", systemHeader.getUserId());
						
						// Lookup order for online calls: a test entry keyed by user ID ("U") wins,
						// and the trx code ("O") is tried only when none exists; batch calls use
						// "J" keyed by the trx code field, which carries the job ID.
						if(testParam == null){
							//Trx에 대한 테스트 정보 조회
							testParam = DefaultTestParameter.getTestParameter(dataSource, "O", systemHeader.getTrxCd());
							
							if(testParam == null)
								logger.debug("TEST PARAM not exist. userId [{}], trxCd [{}]", systemHeader.getUserId(), systemHeader.getTrxCd());
							else
								logger.debug("TEST PARAM exist. testParam [{}], trxCd [{}]", testParam, systemHeader.getTrxCd());
						}else {
							logger.debug("TEST PARAM exist. testParam [{}], userId [{}]", testParam, systemHeader.getUserId());
						}
					}
					else{	//배치의경우
						
						//Job에 대한 테스트 정보 조회
						testParam = DefaultTestParameter.getTestParameter(dataSource, "J", systemHeader.getTrxCd());
						
						if(testParam == null)
							logger.debug("TEST PARAM not exist. Batch Job ID [{}]", systemHeader.getTrxCd());
						else
							logger.debug("TEST PARAM exist. testParam [{}], Batch Job ID [{}]", testParam, systemHeader.getTrxCd());
					}
				}
				// Opened only after the test lookups, which receive the DataSource and not this
				// connection.
				con = dataSource.getConnection();
				// A test date is used only when it is non-empty and DateUtils.isValidDate accepts
				// it with option 2; an empty or invalid test date silently falls back to the real
				// current date.
				if(testParam != null && StringUtils.hasLength(testParam.getTestDt())
						&& DateUtils.isValidDate(testParam.getTestDt(), 2)){
					logger.debug("BXM_BIZ_DATE DataContainer setted by TEST_DT [{}]", testParam.getTestDt());
					bizDate = BusinessDateUtilsImpl.getBusinessDate(con, testParam.getTestDt(), systemHeader.getDomainId());
					
				}else{
					
					bizDate = BusinessDateUtilsImpl.getCurrentBusinessDate(con, systemHeader.getDomainId());
					
					if(bizDate == null){
						String errMsg = String.format("Data Not Found Error : BXM_BIZ_DATE ! ");
						
						throw new DefaultRuntimeException("BXME30000", errMsg);
					}
				}
				
				// Catches a null result from the test-date branch, which has no check of its own.
				if(bizDate == null){
					String errMsg = String.format("Data Not Found Error : BXM_BIZ_DATE !");
					
					throw new DefaultRuntimeException("BXME30000", errMsg);
				}
				
			} catch (DefaultRuntimeException se) {
				// Rethrown as is so a "BXME30000" error raised above is not wrapped a second time;
				// everything else, including failures in the test lookups, is reported as a
				// connection failure.
				throw se;
			} catch (Throwable th) {
				String errMsg = String.format("DB Connection failed for getCurrentBusinessDate.");
				logger.error("Error Message :  [{}].", errMsg, th);
				throw new DefaultRuntimeException("BXME30000", errMsg, th);
			} finally {
				// Errors from close are swallowed so they cannot replace the result or the
				// exception already in flight.
				if (con != null) {
					try {
						con.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		logger.debug("BusinessDate Info : bizDt [{}], trxDt [{}], hdayYn [{}], wendYn [{}], daywTypeCd [{}], mendYn [{}]",
						bizDate.getBizDt(),
						bizDate.getTrxDt(),
						bizDate.isHoliday(),
						bizDate.isWeekend(),
						bizDate.getDayOfWeek(),
						bizDate.isMonthend());
		
		return bizDate;
	}
	
	/**
	 * 지정한 일자에 대한 업무일자를 획득한다.
	 * 
	 * @param date 지정한 일자
	 * @return 업무일자
	 */
	public static BusinessDate getBusinessDate(String date, String domainId) {
		// Unlike getCurrentBusinessDate there is no null check, so whatever the impl returns for
		// the date and domain goes to the caller as is.
		DataSource datasource = ApplicationContextTrace.getCurrentApplication().getContainerDataSource();
		
		Connection con = null;
		BusinessDate result = null;
		try {
			con = datasource.getConnection();
			result = BusinessDateUtilsImpl.getBusinessDate(con, date, domainId);
			
		} catch (DefaultRuntimeException se) {
			throw se;
		} catch (Throwable th) {
			String errMsg = String.format("DB Connection failed for getBusinessDate. input date [%s].", date);
			logger.error("Error Message :  [{}].", errMsg, th);
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 지정일자에 대한 휴일여부를 검사한다.
	 * 
	 * @param date 일자  
	 * @return 휴일(true) 휴일 아님(false)
	 */
	public static boolean isHoliday(String date, String domainId) {
		DataSource datasource = ApplicationContextTrace.getCurrentApplication().getContainerDataSource();
		
		Connection con = null;
		boolean holiday = false;
		try {
			con = datasource.getConnection();
			// holiday starts as false, but any failure throws, so a returned false always comes
			// from the impl.
			holiday = BusinessDateUtilsImpl.isHoliday(con, date, domainId);
			
		} catch (DefaultRuntimeException se) {
			throw se;
		} catch (Throwable th) {
			String errMsg = String.format("DB Connection failed for isHoliday [%s].", date);
			logger.error("Error Message : [{}].", errMsg, th);
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		
		return holiday;
	}
	
	
	/**
	 * 월 혹은 년 단위의 마지막 날을 조회한다.
	 * @param dateType 날자 타입
	 * @param monthCnt 개월수
	 * @param date 계산일자 기준일자 
	 * @return 마지막 일자를 리턴한다.
	 */
	public static String getLastDate(int dateType, int monthCnt, String date) {
		DataSource datasource = ApplicationContextTrace.getCurrentApplication().getContainerDataSource();
		
		Connection con = null;
		String calcDate;
		try {
			con = datasource.getConnection();
			// calcDate needs no default because every catch branch throws, so the return below is
			// reached only after the impl has assigned it.
			calcDate = BusinessDateUtilsImpl.getLastDate(con, dateType, monthCnt, date);
			
		} catch (DefaultRuntimeException se) {
			throw se;
		} catch (Throwable th) {
			String errMsg = String.format("DB Connection failed for getLastDate dayType [%d], month count [%d], date [%s].", dateType, monthCnt, date);
			logger.error("Error Message : [{}/{}].", errMsg, th);
			
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		return calcDate;
	}
	
	
	/**
     * 기간  계산(지정일자 +|- 지정일수, 시작일자-종료일자계산)
     * 
     * @param calcType 일자계산시 기준일자 구분, 1-기준일자 of 지정일수, 2-시작일자 - 종료일자
     * @param startDate 기준일자 혹은 시작일자
     * @param endDate  종료일자
     * @param dayCnt  계산일수
     * @param domainId  Domain ID
     * @return CalcDateOut 기간계산 결과(지정일자 +|- 지정일수, 시작일자-종료일자 계산결과)
     */
    public static CalcDateOut calcBusinessDate(int calcType, String startDate, String endDate, int dayCnt, String domainId) {
		DataSource datasource = ApplicationContextTrace.getCurrentApplication().getContainerDataSource();
		
		Connection con = null;
		CalcDateOut calcPeriod = null;
		try {
			con = datasource.getConnection();
			// calcType, dates, day count and domain pass through unchanged; the impl alone decides
			// how they are combined.
			calcPeriod = BusinessDateUtilsImpl.calcBusinessDate(con, calcType, startDate, endDate, dayCnt, domainId);
			
		} catch (DefaultRuntimeException se) {
			throw se;
		} catch (Throwable th) {
			String errMsg = String.format("DB Connection failed for calcBusinessDate [%d/%s/%s/%d].", calcType, startDate, endDate, dayCnt);
			logger.error("Error Message : [{}].", errMsg, th);
			
			throw new DefaultRuntimeException("BXME30000", errMsg, th);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		return calcPeriod;
	}
}
