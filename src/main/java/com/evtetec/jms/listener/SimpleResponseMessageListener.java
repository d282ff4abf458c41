package com.evtetec.jms.listener;

import com.evtetec.exception.WrappedException;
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
 */
public class SimpleResponseMessageListener extends DefaultMessageListener implements CachedPropertiesListener {
	private static final String DEFAULT = "DEFAULT";
	private static final String RESPONSE_DIR = "RESPONSE_DIR";
	private static final String STUB_PROPS = "stub_response.properties";
	private static final String XPATH_ACTION = "/*/@Action";
	protected Properties props = null;
	private File stubResponseDir = null;

	/**
	 * Constructor. Grab the initializer to let it know we are using the
	 * stub_response.properties file that manages what responses to return for
	 * certain message types.
	 */
	public SimpleResponseMessageListener() {
		// The listener is registered before init runs, so later property reloads re-resolve the
		// response directory through onPropertiesUpdate.
		AbstractInitializer init = AbstractInitializer.getInitializer();
		this.props = init.getProps(STUB_PROPS);
		init.addPropertiesListener(STUB_PROPS, this);
		init();
	}

	/**
	 * Load initial properties for use in load process.
	 */
	private void init() {
		AbstractInitializer init = AbstractInitializer.getInitializer();
		File baseDir = new File(init.getBASE_DIR());
		String rspDirName = props.getProperty(RESPONSE_DIR);
		// The stub directory is resolved against BASE_DIR; if RESPONSE_DIR is missing, rspDirName
		// is null.
		this.stubResponseDir = new File(baseDir, rspDirName);
	}

	/**
	 * Create DOM form request string and load appropriate stub response as
	 * defined in stub_response.properties file.
	 * 
	 * @param xmlRQ
	 *            Raw request string to parse and load stub response.
	 * @return Returns raw xml response.
	 * @see com.evtetec.jms.listener.DefaultMessageListener#process(java.lang.String)
	 * @see com.evtetec.jms.listener.SimpleResponseMessageListener#loadStubResponse(org.w3c.dom.Document)
	 */
	public String process(String xmlRQ) throws WrappedException {
		try {
			Document rq = DOMHelper.createDomFromString(xmlRQ);
			Document rs = loadStubResponse(rq);
			return DOMHelper.toXml(rs);
		} catch (WrappedException we) {
			// This is rethrown unchanged so it is not wrapped a second time by the general catch
			// below.
			throw we;
		} catch (Exception e) {
			throw new WrappedException("Error trying to parse xml request or print stub response.", e);
		}
	}

	/**
	 * The meat of the action.
	 * 
	 * @param rq
	 *            Xml request message.
	 * @return Returns Document object with stub response.
	 * @throws WrappedException
	 *             Thrown on exception.
	 */
	protected Document loadStubResponse(Document rq) throws WrappedException {
		try {
			// The root element's name, whatever comment or processing instruction comes before it.
			String rootElement = rq.getDocumentElement().getNodeName();
			Node actionAttr = XPathAPI.selectSingleNode(rq, XPATH_ACTION);
			String action = (actionAttr == null) ? null : actionAttr.getNodeValue();
			String stubName = null;
			// Keys are tried most specific first, for example root "Order" with Action "Add" tries
			// "Order.Add", then "Order", then DEFAULT. With no Action attribute the first key
			// becomes "Order.null".
			String[] keys = new String[] { rootElement + '.' + action, rootElement, DEFAULT };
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
			Document rs = DOMHelper.createDomFromFile(stubFile);
			// The hook runs after the stub file is parsed, so subclasses may edit the response
			// using values from the request.
			modifyStubResponse(rq, rs);
			return rs;
		} catch (Exception e) {
			throw new WrappedException("Error trying to load stub response.", e);
		}
	}

	/**
	 * Allow children to override this method to modify the response in any way.
	 * This is fairly open ended so use xpath to get what you need. Seeded
	 * values will have different names but can be modified inside of the xml
	 * variables.
	 * 
	 * @param rq
	 *            Xml request message.
	 * @param rs
	 *            Xml response message.
	 */
	protected void modifyStubResponse(Document rq, Document rs) {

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
		// The name is resolved without checking that the file exists; a missing file fails when it
		// is parsed.
		File rspFile = new File(this.stubResponseDir, name);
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
