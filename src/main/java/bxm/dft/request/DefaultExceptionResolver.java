/*
 * Turns an exception raised during a service into messages on the ContextHeader, picking a message
 * code from the type of the exception and of its deepest cause. resolveDefinedMessage is tried
 * first on the exception itself; for unchecked exceptions and errors it is then tried on the
 * deepest cause, and after that a chain of type tests each resolves a fixed BXME code through
 * SystemMessageResolver. Checked exceptions always get BXME39999. Each branch wraps the result in
 * a SimpleErrorMessage, offers it to header.addMessage, and on a false return copies the code,
 * first message and detail message onto the header directly.
 */
package bxm.dft.request;

import bxm.app.ResolvedMessageException;
import bxm.app.ResolvedMessageRuntimeException;
import bxm.common.util.StringUtils;
import bxm.instance.SystemMessageSupport;
import bxm.instance.message.Message;
import bxm.instance.message.SimpleErrorMessage;
import bxm.instance.message.SimpleMessage;
import bxm.instance.message.SystemMessageResolver;
import bxm.request.ContextHeader;
import bxm.request.ExceptionResolver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.mybatis.spring.MyBatisSystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 서비스 수행중에 발생한 예외를 변환해주기 위한 전략 클래스. <br/>
 * 서비스 예외 상태와 메시지 정보 설정.
 * 
 */
public class DefaultExceptionResolver implements ExceptionResolver {

    private Logger logger = LoggerFactory.getLogger(DefaultExceptionResolver.class);

    /**
     * Separates the extra lines added to a BeanCreationException detail message.
     */
    private static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 존재하지 않는 Query ID로 mapped statement를 조회할 때 발생하는 Exception Message내용 앞부분 
     */
    public final static String EC_NO_SUCH_QUERY_ID_ERROR_MSG_PREFIX = "Mapped Statements collection does not contain value for";

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolveExceptionMessages(ContextHeader header, Throwable th) {

        logger.debug("Default Exception Resolver is called. ");

        // Any failure during resolution is caught below and only logged, so this method never
        // throws; if that happens before the end, the header is not marked as processed.
        try {

            //original java exception stack trace string.
            StringWriter swriter = new StringWriter();
            PrintWriter writer = new PrintWriter(swriter, true);
            // The full stack trace is captured here but stored on the header only on the two early
            // returns where a defined message was found.
            th.printStackTrace(writer);

            logger.debug("th : {}", th.getClass());

            Message resolvedMessage = null;

            //Step.1 해당 exception이 이미 system message용 전용 exception으로 정의되었는지 확인한다.
            if (resolveDefinedMessage(header, th)) {
                // The exception itself carried a message, so no type mapping runs.
                header.setTraceMessage(swriter.toString());
                header.setErrorMessageProcessed(true);
                return;
            }

            //Step.2 exception class의 제일 마지막 root cause를 mapping해서 매핑된 에러메시지로 변환되게 한다. 

            if (th instanceof RuntimeException || th instanceof Error) {

                // Only unchecked exceptions and errors are unwrapped; checked ones go straight to
                // the final else.
                Throwable rootCause = th;
                // Null when th has no cause; resolveDefinedMessage then returns false and every
                // instanceof test on rootCause below is false.
                rootCause = getRootCause(th);
                // A wrapper whose deepest cause carries its own message is reported with that
                // message, for example a runtime wrapper around a ResolvedMessageException.
                if (resolveDefinedMessage(header, rootCause)) {
                    header.setTraceMessage(swriter.toString());
                    header.setErrorMessageProcessed(true);
                    return;
                }

                if (rootCause != null) {
                    logger.debug("RootCause : {}", rootCause.getClass());
                }

                // Order matters because the tests mix the deepest cause and th itself: a
                // MyBatisSystemException whose deepest cause is an SQLException is reported as
                // BXME30012 with the vendor error code, never as BXME30014.
                if (rootCause instanceof SQLException) {
                    resolvedMessage = SystemMessageResolver.resolveMessage("BXME30012", new Object[] { ((SQLException) rootCause)
                            .getErrorCode() }, new Object[] { ((SQLException) rootCause).getMessage() }, header.getLocale());
                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, rootCause);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }

                } else if (th instanceof MyBatisSystemException) {

                    String detailMessage = null;
                    // Detail text comes from the deepest cause when there is one, else from th; a
                    // blank message becomes a single space.
                    if (rootCause != null)
                        detailMessage = (StringUtils.hasText(rootCause.getMessage()) ? rootCause.getMessage() : " ");
                    else
                        detailMessage = (StringUtils.hasText(th.getMessage()) ? th.getMessage() : " ");
                    resolvedMessage = SystemMessageResolver.resolveMessage("BXME30014", new Object[] {}, new Object[] { detailMessage }, header
                            .getLocale());
                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, rootCause != null ? rootCause : th);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }

                } else if (th instanceof NoSuchMethodError) {
                    // The error's message is passed on as the detail argument.
                    String errorMethod = th.getMessage();

                    resolvedMessage = SystemMessageResolver.resolveMessage("BXME30015", new Object[] {}, new Object[] { errorMethod }, header
                            .getLocale());

                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, th);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }

                    //Query ID가 존재하지 않는 경우
                } else if (th instanceof IllegalArgumentException && StringUtils.hasLength(th.getMessage())
                        && th.getMessage().startsWith(EC_NO_SUCH_QUERY_ID_ERROR_MSG_PREFIX)) {

                    // Example: the message "Mapped Statements collection does not contain value
                    // for abc.select" gives errorQueryId " abc.select", leading space kept, used
                    // as the basic argument while the full message is the detail.
                    int prefixLen = EC_NO_SUCH_QUERY_ID_ERROR_MSG_PREFIX.length();
                    String errorQueryId = th.getMessage().substring(prefixLen);
                    logger.debug("IllegalArgumentException's Query ID : {}", errorQueryId);

                    String erroCode = "BXME30016";

                    resolvedMessage = SystemMessageResolver.resolveMessage(erroCode, new Object[] { errorQueryId }, new Object[] { th.getMessage() }, header.getLocale());

                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, th);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }
                    //BeanCreationException & ClassNotFoundException
                } else if (th instanceof BeanCreationException) {

                    String erroCode = "BXME30017";
                    String detailMessage = "";
                    // Keeps only the text before the first ';' of th's message, dropping the
                    // nested-exception tail.
                    detailMessage = stripNestedExceptionMessage(th.getMessage());

                    // NoSuchBeanDefinitionException
                    if (rootCause instanceof NoSuchBeanDefinitionException) {
                        if (rootCause.getMessage() != null) {
                            // toString gives "class name: message", and each piece split on ':' is
                            // added on its own line; "X: No bean named 'a'" adds the lines "X" and
                            // " No bean named 'a'".
                            String[] noSuchBeanDefinitionExceptionMessages = rootCause.toString().split(":");
                            for (int i = 0; i < noSuchBeanDefinitionExceptionMessages.length; i++) {
                                detailMessage = detailMessage + LINE_SEPARATOR + noSuchBeanDefinitionExceptionMessages[i];
                            }
                        }
                    } else if (rootCause != null) {
                        // Any other deepest cause is appended whole as one extra line.
                        detailMessage = detailMessage + LINE_SEPARATOR + rootCause.toString();
                    }

                    resolvedMessage = SystemMessageResolver.resolveMessage(erroCode, new Object[] {}, new Object[] { detailMessage }, header.getLocale());

                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, rootCause);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }
                } else if (rootCause instanceof ClassNotFoundException) {

                    // Reached only when th matches none of the types above but its deepest cause
                    // is a ClassNotFoundException; the detail is that cause's class name and
                    // message.
                    String erroCode = "BXME30018";
                    String detailMessage = rootCause.toString();

                    resolvedMessage = SystemMessageResolver.resolveMessage(erroCode, new Object[] {}, new Object[] { detailMessage }, header.getLocale());

                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, th);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode(resolvedMessage.getCode());
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }
                } else {

                    // Every remaining unchecked exception or error falls back to BXME39999 with
                    // th's message, or a space when it is blank, and attaches the deepest cause
                    // when one exists.
                    resolvedMessage = SystemMessageResolver.resolveMessage("BXME39999", new Object[] {}, new Object[] { StringUtils.hasText(th
                            .getMessage()) ? th.getMessage() : " " }, header.getLocale());
                    resolvedMessage = new SimpleErrorMessage(resolvedMessage, rootCause != null ? rootCause : th);
                    if (!header.addMessage(resolvedMessage)) {
                        header.setMessageCode("BXME39999");
                        header.setFirstMessage(resolvedMessage.getBasicMessage());
                        header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                    }
                }

            } else {

                //Checked exception인 경우

                //Step.3 기타 Exception 형태인 경우에는 checked exception 정보를 그대로 전달한다. 
                resolvedMessage = SystemMessageResolver.resolveMessage("BXME39999", new Object[] {},
                        new Object[] { StringUtils.hasText(th.getMessage()) ? th.getMessage() : " " }, header.getLocale());
                // Checked exceptions are not unwrapped: th itself, not its cause, is attached to
                // the message.
                resolvedMessage = new SimpleErrorMessage(resolvedMessage, th);
                if (!header.addMessage(resolvedMessage)) {
                    header.setMessageCode("BXME39999");
                    header.setFirstMessage(resolvedMessage.getBasicMessage());
                    header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
                }

            }

            // Reached after any of the type-mapping branches; the early returns above set this
            // flag themselves.
            header.setErrorMessageProcessed(true);

        } catch (Throwable t) {
            //이 부분에서 exception이 하나 더 발생되면 에러 로그로 남긴다.
            logger.error(t.getMessage(), t);
        }
    }

    /**
     * Handles exceptions that already carry a message and reports whether it did; false tells the
     * caller to map the exception by type. The two ResolvedMessage types use their attached
     * message, or build a SimpleMessage from the code alone when none is attached, while
     * SystemMessageSupport exceptions are resolved from their code and basic and detail arguments.
     * In each handled case the header's message code is taken from the exception, not from the
     * message.
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
    protected boolean resolveDefinedMessage(ContextHeader header, Throwable th) {
        Message resolvedMessage = null;
        if (th instanceof ResolvedMessageException) {
            ResolvedMessageException re = (ResolvedMessageException) th;
            resolvedMessage = re.getResolvedMessage();
            if (resolvedMessage == null) {
                // Without an attached message, the message code is used as both basic and detail
                // text, so the client still receives the code.
                resolvedMessage = new SimpleErrorMessage(new SimpleMessage(re.getMessageCode(), header.getLocale(), re.getMessageCode(), re.getMessageCode()), th);
            }
            if (!header.addMessage(resolvedMessage)) {
                header.setMessageCode(re.getMessageCode());
                header.setFirstMessage(resolvedMessage.getBasicMessage());
                header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
            }
            return true;
        } else if (th instanceof ResolvedMessageRuntimeException) {
            ResolvedMessageRuntimeException re = (ResolvedMessageRuntimeException) th;
            resolvedMessage = re.getResolvedMessage();
            if (resolvedMessage == null) {
                resolvedMessage = new SimpleErrorMessage(new SimpleMessage(re.getMessageCode(), header.getLocale(), re.getMessageCode(), re.getMessageCode()), th);
            }
            if (!header.addMessage(resolvedMessage)) {
                header.setMessageCode(re.getMessageCode());
                header.setFirstMessage(resolvedMessage.getBasicMessage());
                header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
            }
            return true;
        } else if (th instanceof SystemMessageSupport) {
            SystemMessageSupport sme = (SystemMessageSupport) th;
            // Unlike the two cases above, this one always resolves through SystemMessageResolver
            // and wraps the result with th.
            resolvedMessage = SystemMessageResolver.resolveMessage(sme.getMessageCode(), sme.getBasicArguments(), sme.getDetailArguments(), header.getLocale());
            resolvedMessage = new SimpleErrorMessage(resolvedMessage, th);
            if (!header.addMessage(resolvedMessage)) {
                header.setMessageCode(sme.getMessageCode());
                header.setFirstMessage(resolvedMessage.getBasicMessage());
                header.setFirstDetailMessage(resolvedMessage.getDetailMessage());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows getCause to the deepest throwable, so A caused by B caused by C gives C; returns
     * null when th has no cause and stops when a throwable reports itself as its own cause.
     */
    protected Throwable getRootCause(Throwable th) {
        Throwable rootCause = null;
        Throwable cause = th.getCause();
        while (cause != null && cause != rootCause) {
            rootCause = cause;
            cause = cause.getCause();
        }
        return rootCause;
    }

    /**
     * nested exception 메시지를 제거하고 첫 ';' 앞부분만 반환한다.
     */
    protected String stripNestedExceptionMessage(String exceptionMessage) {
        // Example: "Error creating bean 'x'; nested exception is Y" gives "Error creating bean
        // 'x'", and a message with no ';' is returned whole.
        String result = "";
        String[] exceptionMessages = null;
        exceptionMessages = exceptionMessage.split(";");
        if (exceptionMessages != null && exceptionMessages.length > 0) {
            result = exceptionMessages[0];
        }
        return result;
    }

}
