package bxm.dft.inf;

import bxm.dft.app.DefaultRuntimeException;

/**
 * EIS 실행 중 발생하는 예외
 *
 */
public class DefaultEisExecutionException extends DefaultRuntimeException {

    /**
     * 시리얼 버전 UID 란 자바 직렬화/역직렬화 때 사용되는 클래스의 버전 관리용 ID
     */
    private static final long serialVersionUID = 7311254234550991932L;

    /**
     * The message defaults to an empty string, not null. Every constructor ends in the
     * three-argument one.
     */
    public DefaultEisExecutionException(String messageCode) {
        this(messageCode, "");
    }

    /**
     * No cause is attached.
     */
    public DefaultEisExecutionException(String messageCode, String message) {
        this(messageCode, message, null);
    }

    public DefaultEisExecutionException(String messageCode, Throwable th) {
        this(messageCode, "", th);
    }

    public DefaultEisExecutionException(String messageCode, String message, Throwable th) {
        super(messageCode, message, th);
    }

}
