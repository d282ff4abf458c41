/*
 * Collects TestMessageResult objects for a named test case and renders them as XML through an
 * XmlWriter: a TestCaseRS element holding one TestMessageResult element per result, with its id
 * and extra attributes, a Success leaf when it passed, optional request and response XML, and one
 * Error leaf per recorded throwable carrying its stack trace text. An exception while writing is
 * wrapped in a WrappedException.
 */
package com.evtetec.test.message;

import com.evtetec.exception.WrappedException;
import com.evtetec.util.PrintStack;
import com.evtetec.xml.DOMHelper;
import com.evtetec.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestCaseRS {

	private String name;
	private List testMessageResultList = new ArrayList();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getTestMessageResultList() {
		return testMessageResultList;
	}
	
	public String toXml() throws WrappedException {
		
		// Leaves out the request and response documents.
		return toXml(false);
		
	}
		
	public String toXml( boolean includeMsgData ) throws WrappedException {
		
			
		try {
		
			XmlWriter xw = XmlWriter.getInstance();

			xw.start("TestCaseRS");
			xw.attribute("name", name);
		
			Iterator results = testMessageResultList.iterator();
			while (results.hasNext()) {

				xw.start("TestMessageResult");

				TestMessageResult result = (TestMessageResult) results.next();
				
				xw.attribute("id", result.getId() );
				
				// Attribute order follows the HashMap key order returned by getAttributeNames, so
				// it is not fixed between runs.
				Iterator atts = result.getAttributeNames().iterator();
				while (atts.hasNext()) {
					
					String attrName = (String) atts.next();
					String attrValue = result.getAttributeValue(attrName);
					xw.attribute(attrName, attrValue);
					
				}
				
				if (result.isSuccess()) { xw.leaf("Success", null); }
				
				if (includeMsgData) {
					// An exception while serializing either document is swallowed, so a result can
					// carry RequestMsgData without ResponseMsgData, or neither.
					try {
						xw.leaf("RequestMsgData", DOMHelper.toXml( result.getRequest()) );
						xw.leaf("ResponseMsgData", DOMHelper.toXml( result.getResponse()) );
					} catch (Exception e) { }
				}
									
				Iterator errors = result.getErrorList().iterator();
				while (errors.hasNext()) {
					
					Throwable th = (Throwable) errors.next();
					String error = PrintStack.getTraceString(th);
					
					xw.leaf("Error", error);
					
				}
				
				xw.end("TestMessageResult");
				
			}
			
			xw.end("TestCaseRS");
			
			return xw.toXml();
		
		} catch (Exception e) {
			throw new WrappedException("Error creating Xml.", e);
		} 


	}

}
