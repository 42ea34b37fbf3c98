/*
 * Link check hook that logs the request and response at each stage and, before the link runs, sets
 * feduEmpNo to 1001 on the request.
 */
package bxm.dft.link;

import bxm.LinkCheckProcessor;
import bxm.omm.root.IOmmObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SampleLinkCheckClass
 *
 */
public class SampleLinkCheckClass implements LinkCheckProcessor {
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Override
    public boolean preHandle(IOmmObject requestData) throws Exception {
        logger.debug("preHandle input : {}", requestData);
        // Changes the request in place, so the logged output and later stages see the added field.
        requestData.set("feduEmpNo", 1001);
        logger.debug("preHandle output : {}", requestData);
        
        // There is no rejecting path; the result is true for every input.
        return true;
    }
    
    @Override
    public void postHandle(IOmmObject requestData, IOmmObject responseData) throws Exception {
        logger.debug("postHandle input : {}", requestData);
        logger.debug("postHandle output : {}", responseData);
    }
    
    @Override
    public void afterCompletion(IOmmObject requestData, IOmmObject responseData, Exception ex) throws Exception {
        // ex is neither logged nor examined.
        logger.debug("afterCompletion input : {}", requestData);
        logger.debug("afterCompletion output : {}", responseData);
        
    }
    
}
