package bxm.dft.defs;

/**
 * <pre>
 * 프레임워크에서 사용하는 상수를 선언한다.
 * </pre>
 */
public interface DefaultConst {

    /** Field 유형 코드 */
    String MSG_TYPE_CD_FLD = "1";
    
    /** XML 유형 코드 */
    String MSG_TYPE_CD_XML = "2";
    
    /** 객체 serialization String 유형 코드 */
    String MSG_TYPE_CD_SERIALIZED_OBJ = "3";
    
    /** 파일 전송 유형 을 의미하는 코드 */
    String MSG_TYPE_CD_BIN = "4";
    
    /** JSON 전문 유형 코드 */
    String MSG_TYPE_CD_JSON = "5";
    
    /** 캐릭터 서비스 유형 코드 */
    String MSG_TYPE_CD_CHAR = "9";
    
    /** 입력 코드 */
    String MSG_INPUT_CD = "I";

    /** 출력 코드 */
    String MSG_OUTPUT_CD = "O";
    
    /** 기본 에러 코드 */
    String DEFAULT_ERROR_CODE     = "BXME30000";
    
    /** 전문길이 초과시 발생하는 에러코드 */
    String EC_MAXIMUM_MESSAGE_SIZE_ERROR = "BXME34000";
    
    
    /** 해당 전문별 서비스 매핑 정보가 없을 경우 오류 코드 */
    String EC_NOT_REGISTERED_SERVICE_CONTROL = "BXME31000";
    
    
    /** 줄 분리 기호 */
    String LINE_DELIMITER = "\n";
    
    /**
     * Interface fields are implicitly public static final. These String codes are compile-time
     * constants, so classes that use them inline the value and must be recompiled if it changes.
     */
    String UDF_ERROR_CODE_FOR_CHECKED_EXCEPTION = "BXM32001";

    String UDF_ERROR_CODE_FOR_ERROR     = "BXM30001";

    /** MethodInvoking 처리를 위해서 대상 클래스의 메소드를 정하지 못했을 때 발생하는 예외에 대한 EC  */
    String EC_NO_SUCH_METHOD_ERROR = "BXM30011";
    
    String EC_NO_SUCH_QUERY_ID_ERROR = "BXM30012";
    
    String EC_CLASS_NOT_FOUND = "BXM30013";
    
    /**
     * EC_BEAN_CREATION_EXCEPTION (BXM30010) sits just below EC_NO_SUCH_METHOD_ERROR (BXM30011) in
     * the same 3001x group.
     */
    String EC_BEAN_CREATION_EXCEPTION = "BXM30010";
}
