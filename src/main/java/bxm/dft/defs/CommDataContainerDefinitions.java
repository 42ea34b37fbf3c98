package bxm.dft.defs;

/**
 * 표준모듈과 커스터마이지 영역에서 사용할 전문송수신거래 공통 데이터 정의 <br>
 * 통신거래공통, 시스템공통 데이터 정의
 *
 */
public class CommDataContainerDefinitions {
    
    /**
     * Custom IDs below are 100 + offset and all stay under START_INDEX_APP (200); e.g.
     * BXM_BAT_COMM = 100 + 71 = 171.
     */
    public static final Integer START_INDEX_FRAMEWORK = 0;
    public static final Integer START_INDEX_CUSTOM = 100;
    public static final Integer START_INDEX_APP = 200;
    
    /**
     * These are boxed Integers, and values above 127 are not cached, so compare them with equals
     * or intValue, not ==.
     */
    public static final Integer BXM_BIZ_DATE = START_INDEX_CUSTOM + 0;
    
    /** 전문 통신 거래 공통 */
    public static final Integer BXM_SYSTEM_COMM = START_INDEX_CUSTOM + 2;
    
    /** 전문 서비스 호출에 필요한 정보 */
    public static final Integer BXM_SVC_PARAM = START_INDEX_CUSTOM + 4;
    
    /** 전문 서비스 처리 과정에서 발생한 메시지 */
    public static final Integer BXM_SVC_EXEC_MSG = START_INDEX_CUSTOM + 9;
    
    /** 트랜잭션 제어 */
    public static final Integer BXM_MTRX_CTRL_PARAM = START_INDEX_CUSTOM + 10;
    
    /** 주요 일자 */
    public static final Integer BXM_TRX_DATE = START_INDEX_CUSTOM + 11;
    
    /** 오류로그 */
    public static final Integer BXM_ERR_LOG = START_INDEX_CUSTOM + 51;
    
    /** 거래로그 */
    public static final Integer BXM_TRX_LOG = START_INDEX_CUSTOM + 54;
    
    /** 배치공통 */
    public static final Integer BXM_BAT_COMM = START_INDEX_CUSTOM + 71;
}
