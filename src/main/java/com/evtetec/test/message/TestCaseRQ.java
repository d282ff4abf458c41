/*
 * Describes a test case request: a name, a debug flag, and test-message, map and verify lists that
 * start empty and are filled through the references their getters return, since none of the lists
 * has a setter.
 */
package com.evtetec.test.message;

import java.util.ArrayList;
import java.util.List;

public class TestCaseRQ {

	private String name;
	private boolean debug;
	private List mapList = new ArrayList();
	private List verifyList = new ArrayList();
	private List testMessageList = new ArrayList();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getTestMessageList() {
		return testMessageList;
	}

	public List getMapList() {
		return mapList;
	}

	public List getVerifyList() {
		return verifyList;
	}
	
	public boolean isDebug() {
		return debug;
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
