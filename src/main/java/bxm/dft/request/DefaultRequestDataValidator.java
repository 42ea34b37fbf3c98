/*
 * Checks an incoming system header for required fields and checks that a header plus output body
 * fits a byte limit, using static methods with no shared state beyond a logger and a number
 * formatter. The header check can be turned off by configuration, skips health-check transactions,
 * and stops at the first failing field with an InvalidRequestMessageException.
 */
package bxm.dft.request;

import bxm.common.util.StringUtils;
import bxm.common.util.ThreadSafeDecimalFormat;
import bxm.dft.app.DefaultRuntimeException;
import bxm.dft.common.config.DefaultConfig;
import bxm.dft.context.DefaultSystemHeader;
import bxm.omm.predict.Predictable;
import bxm.request.ContextHeader;
import bxm.request.InvalidRequestMessageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultRequestDataValidator {

    private static Logger logger = LoggerFactory.getLogger(DefaultRequestDataValidator.class);

    /**
     * Groups sizes by thousands for the overflow message, so 2097152 is shown as 2,097,152.
     */
    private static final ThreadSafeDecimalFormat sizeFormatter = new ThreadSafeDecimalFormat("###,###,###.###");

    /**
     * System Receive Message Header Valid Check implements Method
     *
     * @param cheader ContextHeader
     * @throws bxm.request.InvalidRequestMessageException
     */
    public static final void validateRequestHeader(ContextHeader cheader) throws InvalidRequestMessageException {

        // Validation is on unless the setting is present and not "true", since parseBoolean turns
        // any other text, including a typo, into false.
        boolean requestValidation = Boolean.parseBoolean(DefaultConfig.get("bxm.dft.system.request.validation", "true"));
        if (!requestValidation) {
            return;
        }

        // Callers must pass a DefaultSystemHeader, or this cast throws ClassCastException.
        DefaultSystemHeader sheader = (DefaultSystemHeader) cheader;

        String errMsg = "";

        // Health-check requests return before any field check, so they may leave every header
        // field blank.
        if ("HEALTHCHK000".equals(sheader.getTransactionCode())) {
            // 헬스 체크 판단
            logger.debug("[SKIP] Health Check Service Header Valid Check Skip!");
            return;
        }

        // The four required fields are checked in this order, so a header missing both guid and
        // channel type reports only the guid.
        if (!StringUtils.hasText(sheader.getGuid())) {
            // 공백 여부를 판단 하여 에러 반환
            errMsg = String.format("Global unique ID [%s] is space or null", sheader.getGuid());
            throw new InvalidRequestMessageException(errMsg, sheader, null);
        }

        if (!StringUtils.hasText(sheader.getChlType())) {
            // 공백 여부를 판단 하여 에러 반환
            errMsg = String.format("Channel type [%s] is space or null", sheader.getChlType());
            throw new InvalidRequestMessageException(errMsg, sheader, null);
        }

        if (!StringUtils.hasText(sheader.getMsgReqDttm())) {
            // 공백 여부를 판단 하여 에러 반환
            errMsg = String.format("MsgReqDttm [%s] is space or null", sheader.getMsgReqDttm());
            throw new InvalidRequestMessageException(errMsg, sheader, null);
        }

        if (!StringUtils.hasText(sheader.getTrxCd())) {
            // 공백 여부를 판단 하여 에러 반환
            errMsg = String.format("Transaction Code [%s] is space or null", sheader.getTrxCd());
            throw new InvalidRequestMessageException(errMsg, sheader, null);
        }



        // Here the rule is reversed: a request must arrive with no message code.
        if (!StringUtils.isEmpty(sheader.getMessageCode())) {
            // 비정상 메시지 코드 처리
            errMsg = String.format("MessageCode [%s] in Input Message must be space", sheader.getMessageCode());
            throw new InvalidRequestMessageException(errMsg, sheader, null);
        }

    }

    /**
     * @param cheader    ContextHeader
     * @param ommObj     Predictable
     */
    public static final void validateMessageLength(ContextHeader cheader, Predictable ommObj) throws InvalidRequestMessageException {

        // 2M
        validateMessageLength(cheader, ommObj, 2 * 1024 * 1024L);

    }

    /**
     * @param cheader ContextHeader
     * @param ommObj Predictable
     * @param outputMsgMaxSize
     * @throws bxm.request.InvalidRequestMessageException
     */
    public static final void validateMessageLength(ContextHeader cheader, Predictable ommObj, long outputMsgMaxSize) throws InvalidRequestMessageException {


        DefaultSystemHeader sheader = (DefaultSystemHeader) cheader;

        logger.debug("output class [{}], outputMsgMaxSize [{}]", ommObj.getClass(), outputMsgMaxSize);


        // Both predicted lengths are narrowed to int before they are added.
        int headerLen = (int) sheader.predictMessageLength();
        int serviceOutputDataLen = 0;
        int msgLen = 0;

        serviceOutputDataLen = (int) ommObj.predictMessageLength();

        // Example with the 2 MB default of 2,097,152: a 200-byte header plus a 2,097,000-byte body
        // gives 2,097,200, which is over the limit.
        msgLen = headerLen + serviceOutputDataLen;

        logger.debug("validateMessageLength msgLen [{}]", msgLen);

        // 최대 전문 크기 Max Size Validation
        if (msgLen > outputMsgMaxSize) {
            // This throws an unchecked DefaultRuntimeException, not the declared
            // InvalidRequestMessageException, so callers catching only the latter will not stop
            // it.
            throw new DefaultRuntimeException("BXME34000", String.format("maximum message size error! [%s]/[%s]", DefaultRequestDataValidator.sizeFormatter.format(msgLen), DefaultRequestDataValidator.sizeFormatter.format(outputMsgMaxSize)));
        }

    }

}
