/*
 * Main-link control hook that logs the incoming data and returns the same fixed code for every
 * input.
 */
package bxm.dft.link;

import bxm.LinkMainControlProcessor;
import bxm.omm.root.IOmmObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleLinkControlClass implements LinkMainControlProcessor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public String preLink(IOmmObject txIn) throws Exception {
        logger.debug("txIn : {}", txIn);
        return "SSMP1001A00100";
    }
    
}
