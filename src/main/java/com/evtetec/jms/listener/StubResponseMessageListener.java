package com.evtetec.jms.listener;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.StubResponseUtility;
import com.evtetec.util.AbstractInitializer;
import com.evtetec.util.CachedPropertiesListener;
import com.evtetec.xml.DOMHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * MessageListener implementation for stub message testing. Returns a preset xml
 * response based on request values
 * 
 */
public class StubResponseMessageListener extends DefaultMessageListener implements CachedPropertiesListener {
    /** Key value for default response. */
    private static final String DEFAULT = "DEFAULT";
    /** Key value for the response directory relative to the base directory. */
    private static final String RESPONSE_DIR = "RESPONSE_DIR";
    /** Stub response properties file. */
    private static final String STUB_PROPS = "stub_response.properties";
    /** Base xpath for getting request action values. */
    private static final String XPATH_ACTION = "/*/@Action";
    /** Response properties. */
    protected Properties props;
    /** Response directory file from base dir and setting. */
    private File stubResponseDir;
    /** Utility to help with response setup. */
    private StubResponseUtility util;

    /**
     * Constructor. Grab the initializer to let it know we are using the
     * stub_response.properties file that manages what responses to return for
     * certain message types.
     */
    public StubResponseMessageListener() {
        AbstractInitializer init = AbstractInitializer.getInitializer();
        props = init.getProps(STUB_PROPS);
        // The listener is registered before init runs, so property reloads re-resolve the response
        // directory.
        init.addPropertiesListener(STUB_PROPS, this);
        init();
        // util is created after init, so init must not depend on it.
        util = new StubResponseUtility();
    }

    /**
     * Load initial properties for use in load process.
     */
    private void init() {
        AbstractInitializer init = AbstractInitializer.getInitializer();
        File baseDir = new File(init.getBASE_DIR());
        String rspDirName = props.getProperty(RESPONSE_DIR);
        stubResponseDir = new File(baseDir, rspDirName);
    }

    /**
     * Create DOM form request string and load appropriate stub response as
     * defined in stub_response.properties file.
     * 
     * @param xmlRQ
     *            Raw request string to parse and load stub response.
     * @return Returns raw xml response.
     * @see com.evtetec.jms.listener.DefaultMessageListener#process(java.lang.String)
     * @see com.evtetec.jms.listener.StubResponseMessageListener#findStubResponse(org.w3c.dom.Document)
     */
    public String process(String xmlRQ) throws WrappedException {
        try {
            Document rq = DOMHelper.createDomFromString(xmlRQ);
            File stubFile = findStubResponse(rq);
            // The request document is passed along with the stub file so the utility can build the
            // response from both.
            return util.createStubResponse(stubFile, rq);
        } catch (WrappedException we) {
            // This is rethrown unchanged so it is not wrapped a second time by the general catch
            // below.
            throw we;
        } catch (Exception e) {
            throw new WrappedException("Error trying to parse xml request or print stub response.",
                    e);
        }
    }

    /**
     * Find the correct stub response to load.
     * 
     * @param rq
     *            Xml request message.
     * @return Returns the File of the stub response.
     * @throws WrappedException
     *             Thrown on exception.
     */
    protected File findStubResponse(Document rq) throws WrappedException {
        try {
            // The root element's name, whatever comment or processing instruction comes before it.
            String rootElement = rq.getDocumentElement().getNodeName();
            Node actionAttr = XPathAPI.selectSingleNode(rq, XPATH_ACTION);
            String action = (actionAttr == null) ? null : actionAttr.getNodeValue();
            String stubName = null;
            // Keys are tried most specific first, for example root "Order" with Action "Add" tries
            // "Order.Add", then "Order", then DEFAULT. With no Action attribute the first key
            // becomes "Order.null".
            String[] keys = new String[] {rootElement + '.' + action, rootElement, DEFAULT};
            for (int i = 0; i < keys.length; i++) {
                // Once a key matches, later keys are not looked up, so the first hit wins.
                stubName = (stubName != null) ? stubName : props.getProperty(keys[i]);
            }
            // With no matching key, this exception is wrapped below and its message lists every
            // key that was tried.
            if (stubName == null) {
                throw new RuntimeException("No stub reponse setting found. Create "
                        + "one of the following keys in the stub_response.properties file: " + Arrays.toString(keys));
            }
            File stubFile = findStubResponseFile(stubName);
            return stubFile;
        } catch (Exception e) {
            throw new WrappedException("Error trying to find stub response.", e);
        }
    }

    /**
     * A simple method to resolve the file name against the stub response
     * directory configured through the initializer.
     * 
     * @param name
     *            Name of file in stub response directory.
     * @return Returns File object.
     */
    protected File findStubResponseFile(String name) {
        File rspFile = new File(stubResponseDir, name);
        return rspFile;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Interface Methods
    // //////////////////////////////////////////////////////////////////////////////////

    /**
     * Properties listener interface method. Treat same as init method.
     * 
     * @param newProps
     *            New properties object to cache.
     * @see com.evtetec.util.CachedPropertiesListener#onPropertiesUpdate(java.util.Properties)
     */
    public void onPropertiesUpdate(Properties newProps) {
        // The props reference is swapped before init so the new RESPONSE_DIR is used to rebuild
        // the stub directory.
        this.props = newProps;
        init();
    }
}
