/*
 * Gives access to request and result XML documents, each looked up by a string id.
 */
package com.evtetec.test.util;

import org.w3c.dom.Document;

public interface MessageContainer {

	Document getRequest(String id);
	
	Document getResult(String id);

}
