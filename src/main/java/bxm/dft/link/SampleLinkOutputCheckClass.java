/*
 * Output check hook that logs the response and returns null on every call, whatever responseData
 * or ex hold.
 */
package bxm.dft.link;

import bxm.LinkMainOutputCheckProcessor;
import bxm.omm.root.IOmmObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleLinkOutputCheckClass implements LinkMainOutputCheckProcessor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Override
    public IOmmObject postLink(IOmmObject responseData, Exception ex) throws Exception {

        logger.debug("출력확인 class");
        logger.debug("responseData : {}", responseData);

        return null;
    }

}
