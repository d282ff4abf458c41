/*
 * Records the outcome of one test message: a success flag, an id, a list of throwables, free-form
 * string attributes, and the request and response DOM documents. TestCaseRS reads each of these
 * when it writes a result element.
 */
package com.evtetec.test.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class TestMessageResult {

	private boolean success;
	private String id;
	private List errorList = new ArrayList();
	private Map atts = new HashMap();
	private Document request;
	private Document response;
	
	public List getErrorList() {
		return errorList;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void addAttribute(String name, String value) {
		
		// A repeated name overwrites the earlier value, so each name appears once in the output.
		atts.put(name, value);
		
	}
	
	public String getAttributeValue(String name) {
		
		return (String) atts.get(name);
		
	}
	
	public List getAttributeNames() {
		
		// Returns a fresh list of the keys in HashMap order, so changing the list does not change
		// the stored attributes.
		return new ArrayList( atts.keySet() );
		
	}

	public Document getRequest() {
		return request;
	}

	public Document getResponse() {
		return response;
	}

	public void setRequest(Document request) {
		this.request = request;
	}

	public void setResponse(Document response) {
		this.response = response;
	}

}
