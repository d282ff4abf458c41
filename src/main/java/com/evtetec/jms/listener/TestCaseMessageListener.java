package com.evtetec.jms.listener;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.TestCaseRunner;

/**
 * Listener that implements the default message processing and executes the
 * 
 * test cases and returns the xml results.
 */
public class TestCaseMessageListener extends DefaultMessageListener {

    /**
     * Process supplied string and return string response.
     * 
     * @param xmlRQ
     *            String to process.
     * @return Returns wrapped xml response.
     */
    public String process(String xmlRQ) throws WrappedException {
        // A new runner is created for every message, so no runner state is kept between requests.
        TestCaseRunner runner = new TestCaseRunner();
        String xmlRS = runner.runTestCaseXml(xmlRQ);
        return xmlRS;
    }
}
