/*
 * Holds the settings for one test message: an id, a file name, a JMS definition name, a timeout, a
 * stop-on-error flag and the message data, plus map and verify lists that start empty and are
 * filled through the references their getters return.
 */
package com.evtetec.test.message;

import java.util.ArrayList;
import java.util.List;

public class TestMessage {

	private String id;
	private String fileName;
	private String jmsDef;
	private long timeout;
	private List mapList = new ArrayList();
	private List verifyList = new ArrayList();
	private boolean stopOnError;
	private String testMessageData;
	
	public String getFileName() {
		return fileName;
	}
	
	public String getId() {
		return id;
	}
	
	public String getJmsDef() {
		return jmsDef;	
	}
	
	public long getTimeout() {
		return timeout;	
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJmsDef(String jmsDef) {
		this.jmsDef = jmsDef;
	}


	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public List getMapList() {
		return mapList;
	}

	public List getVerifyList() {
		return verifyList;
	}
	
	/**
	 * Named without an is or get prefix, so JavaBeans introspection does not see stopOnError as a
	 * readable property.
	 */
	public boolean stopOnError() {
		return stopOnError;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public String getTestMessageData() {
		return testMessageData;
	}

	public void setTestMessageData(String string) {
		testMessageData = string;
	}

	/**
	 * Prints every field except stopOnError; the two lists print their elements through
	 * ArrayList's own toString.
	 */
	public String toString() {
		
		StringBuffer buff = new StringBuffer("TestMessage[id=" + id);
		buff.append(",filename=" + fileName);
		buff.append(",jmsDef=" + jmsDef);
		buff.append(",timeout=" + timeout);
		buff.append(",messageData=" + testMessageData);
		buff.append(",mapList=" + mapList);
		buff.append(",verifyList=" + verifyList);
		buff.append("]");
		
		return buff.toString();
		
	}
	
	

}
