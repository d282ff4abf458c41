package com.evtetec.test.util;

import com.evtetec.exception.WrappedException;
import com.evtetec.logging.EventLogger;
import com.evtetec.logging.audit.ErrorCode;
import com.evtetec.logging.audit.EventType;
import com.evtetec.test.message.StubResponseMessage;
import com.evtetec.test.message.map.Mapper;
import com.evtetec.xml.DOMHelper;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A utility class for creating StubResponses from StubResponse XML files/data.
 * 
 */
public class StubResponseUtility {

	/**
	 * Xerces is named explicitly; it must be on the classpath or createXMLReader fails.
	 */
	private static final String SAX_IMPLEMENTATION =
			"org.apache.xerces.parsers.SAXParser";
	
	private EventLogger evl;

	/**
	 * One handler is reused across parses, so an instance must not parse two documents at once.
	 */
	private StubResponseContentHandler handler;

	/**
	 * A container for a single request message.
	 *
	 */
	public static class SimpleMessageContainer implements MessageContainer {
		private Document rq;
		
		public SimpleMessageContainer(Document rq) {
			this.rq = rq;
		}

		/* (non-Javadoc)
		 * @see com.evtetec.test.util.MessageContainer#getRequest(java.lang.String)
		 */
		public Document getRequest(String id) {
			return rq;
		}

		/* (non-Javadoc)
		 * @see com.evtetec.test.util.MessageContainer#getResult(java.lang.String)
		 */
		public Document getResult(String id) {
			// no result is held, do not return anything
			return null;
		}
	}

	/**
	 * Constructor.
	 * 
	 */
	public StubResponseUtility() {
		this(new StubResponseContentHandler());
	}

	/**
	 * Constructor.
	 * 
	 * @param handler	the content handler to use
	 */
	public StubResponseUtility(StubResponseContentHandler handler) {
		this.handler = handler;
		this.evl = EventLogger.getLogger(this.getClass());
	}
	
	/**
	 * Creates a stub response from a StubResponse XML file.
	 * @param file	A file containing a StubResponse.
	 * @param rq	The request message.
	 * @return		an XML stub response
	 * @throws WrappedException	if any error occurs obtaining the data
	 */
	public String createStubResponse(final File file, final Document rq)
			throws WrappedException {
		FileReader xmlReader = null;
		try {
			xmlReader = new FileReader(file);
			InputSource xmlIn = new InputSource(xmlReader);
			return createStubResponse(xmlIn, rq);

		} catch (Exception e) {
			// Logs and wraps every failure, including those already wrapped by the inner parse.
			WrappedException we = new WrappedException(
					"Exception trying to create StubResponse from file.", e);
			this.evl.sendException(EventType.EXCEPTION,
					ErrorCode.APPLICATION_EXCEPTION, we, this, file, null);
			throw we;

		} finally {
			if (xmlReader != null) {
				try {
					xmlReader.close();
				} catch (Exception ignore) { }
			}
		}
	}

	/**
	 * Creates a stub response from StubResponse XML data.
	 * @param xml	XML text representing a StubResponse.
	 * @param rq	The request message.
	 * @return		an XML stub response
	 * @throws WrappedException	if any error occurs obtaining the data
	 */
	public String createStubResponse(final String xml, final Document rq) throws WrappedException {

		StringReader xmlReader = null;
		try {
			xmlReader = new StringReader(xml);
			InputSource xmlIn = new InputSource(xmlReader);
			return createStubResponse(xmlIn, rq);

		} catch (WrappedException we) {
			// Already logged by the inner call; rethrown to avoid logging twice.
			throw we;
			
		} catch (Exception e) {
			WrappedException we = new WrappedException(
					"Exception trying to create StubResponse from Xml.", e);
			this.evl.sendException(EventType.EXCEPTION,
					ErrorCode.APPLICATION_EXCEPTION, we, this, xml, null);
			throw we;
			
		} finally {
			if (xmlReader != null) {
				try {
					xmlReader.close();
				} catch (Exception ignore) { }
			}
		}
	}
	
	/**
	 * Parses the StubResponse XML, then applies its mappers to the message data against the
	 * request.
	 */
	private String createStubResponse(InputSource xmlIn, Document rq) throws WrappedException {
		
		try {
			XMLReader myReader = XMLReaderFactory.createXMLReader(SAX_IMPLEMENTATION);
			// do not resolve external entities
			myReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both external entity features are off before parsing so entity references do not
			// pull in outside files.
			myReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			if (this.handler == null) {
				this.handler = new StubResponseContentHandler();
			} else {
				this.handler.clearData();
			}
			myReader.setContentHandler(this.handler);
			myReader.parse(xmlIn);
			
			// Null if the XML had no StubResponse element; the next call then throws and is
			// wrapped.
			StubResponseMessage stubMessage = this.handler.getStubResponseMessage();
			String response = createStubResponse(stubMessage, rq);
			this.evl.sendEvent("Created StubResponse:", EventType.DEBUG, this, response, null);
			return response;
			
		} catch (WrappedException we) {
			throw we;
			
		} catch (Exception e) {
			WrappedException we = new WrappedException(
					"Exception trying to run TestCase.", e);
			this.evl.sendException(EventType.EXCEPTION,
					ErrorCode.APPLICATION_EXCEPTION, we, this, xmlIn, null);
			throw we;
			
		}
	}
	
	/**
	 * Mappers run in document order, so a later mapper can overwrite a value set by an earlier
	 * one.
	 */
	private String createStubResponse(StubResponseMessage stubMessage, Document rq) throws WrappedException {

		// create the data as a container
		SimpleMessageContainer container = new SimpleMessageContainer(rq);

		// create the response text
		Document rs = DOMHelper.createDomFromString(stubMessage.getMessageData());

		// map the data
		Iterator mappers = stubMessage.getMapList().iterator();
		while (mappers.hasNext()) {
			Mapper mapper = (Mapper) mappers.next();
			try {
				// A failing mapper is logged and skipped, so the response may be only partly
				// mapped.
				mapper.map(rs, container);
			} catch (Exception e) {
				this.evl.sendException("Error performing mapping.", EventType.EXCEPTION, ErrorCode.APPLICATION_EXCEPTION, e, this, mapper, null);
			}
		}
		
		// return the mapped XML
		return DOMHelper.toXml(rs);
	}
}
