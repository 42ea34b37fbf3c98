package bxm.dft.defs;

/**
 * MAX_REQUEST_MESSAGE_LENGTH is 2 * 1024 * 1024 = 2,097,152 bytes. TERMINAL_BYTES is one shared
 * array encoded with the platform default charset, and writing to it changes it for every user.
 */
public interface MessageDefinitions {

    /** RS XML Root Element에 대한 리터널 값 정의 */
    String RS_MESSAGE_ELEMENT = "bxm-message";

    /** SystemHeader Element에 대한 리터널 값 정의 */
    String SYSTEM_HEADER_ELEMENT = "header";
    
    /** 채널 유형 코드 길이 */
    int LEN_CHL_TYPE = 2;

    /** 사용자 ID 길이 */
    int LEN_USER_ID = 8;
    
    /** 거래 기관 번호 길이 */
    int LEN_TRX_BRANCH_NO = 4;
    
    /** 단말 구분 바이트 */
    byte[] TERMINAL_BYTES = "ZZ".getBytes();
    
    /** 전문 길이 바이트 수 */
    int SYSTEM_HEADER_MSGLEN_LENGTH = 8;

    /** 전문 길이가 이보다 큰 경우는 에러로 처리 */
    int MAX_REQUEST_MESSAGE_LENGTH = 2 * 1024 * 1024;

    /** HealthCheck 거래코드 */
    String HEALTHCHK_TRXCD         = "HEALTHCHK000";

    /** GUID 길이 */
    int LEN_GUID              = 40;

    /** 거래코드 길이 */
    int LEN_TRX_CD            = 12;
    
    /** 응답 메시지 갯수 */
    int MAX_RESPONSE_MESSAGE_COUNT = 12;
    
    int MESSAGE_MSG_DATA_LENGTH = 200;
    

}
