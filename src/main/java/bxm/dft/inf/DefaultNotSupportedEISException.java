package bxm.dft.inf;

import bxm.dft.app.DefaultRuntimeException;

/**
 * 지원되지 않는 EIS 저장소를 사용하려고 시도하는 경우에 발생한는 예외
 */
public class DefaultNotSupportedEISException extends DefaultRuntimeException {

    /**
     * 시리얼 버전 UID 란 자바 직렬화/역직렬화 때 사용되는 클래스의 버전 관리용 ID
     */
    private static final long serialVersionUID = -7887971458059745377L;
    
    /**
     * 생성자
     * @param message
     */
    public DefaultNotSupportedEISException(String message) {
        // Unlike DefaultEisExecutionException, the single argument here is the message, and the
        // message code stays null.
        this(null, message);
    }
    
    /**
     * 생성자
     * @param messageCode
     * @param message
     */
    public DefaultNotSupportedEISException(String messageCode, String message) {
        this(messageCode, message, null);
    }

    /**
     * 생성자
     * @param message
     * @param th
     */
    public DefaultNotSupportedEISException(String message, Throwable th) {
        // A literal null as the second argument matches both this and the (String, String)
        // constructor, so it will not compile without a cast.
        this(null, message, th);
    }

    /**
     * 생성자
     * @param messageCode
     * @param message
     * @param th
     */
    public DefaultNotSupportedEISException(String messageCode, String message, Throwable th) {
        super(messageCode, message, th);
    }

}
