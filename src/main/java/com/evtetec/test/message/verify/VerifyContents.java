/*
 * Checks that the value of the node an XPath selects starts with, contains and ends with the
 * configured strings. A condition left null always passes, so any combination of the three can be
 * checked. Every failing condition is listed in a single VerifyFailedException message. A missing
 * node or a null value fails the check outright, and unexpected errors are wrapped with this
 * object's settings.
 */
package com.evtetec.test.message.verify;

import com.evtetec.exception.WrappedException;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VerifyContents implements Verifier
{
	private String XPath;
	private String startsWith;
	private String contains;
	private String endsWith;

	public String getXPath() {
		return XPath;
	}

	public void setXPath(String xPath) {
		XPath = xPath;
	}

	public String getContains() {
		return contains;
	}

	public String getEndsWith() {
		return endsWith;
	}

	public String getStartsWith() {
		return startsWith;
	}

	public void setContains(String contains) {
		this.contains = contains;
	}

	public void setEndsWith(String endsWith) {
		this.endsWith = endsWith;
	}

	public void setStartsWith(String startsWith) {
		this.startsWith = startsWith;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("VerifyContents[");
		buff.append("XPath=").append(this.XPath).append(',');
		buff.append("startsWith=").append(this.startsWith).append(',');
		buff.append("contains=").append(this.contains).append(',');
		buff.append("endsWith=").append(this.endsWith);
		buff.append(']');
		return(buff.toString());
	}

	public void verify(Document document) throws WrappedException, VerifyFailedException
	{
		try
		{
			Node node = DOMHelper.selectSingleNode(document,this.XPath);
			// Under DOM an element has a null node value, so an XPath that selects an element
			// rather than its text() fails at the check below.
			String nodeValue = (node == null) ? null : node.getNodeValue();
			if(nodeValue == null)
			{
				VerifyFailedException vf =
					new VerifyFailedException("Verify Contents Check Failed! "+
						"Node found using XPath: '"+this.XPath+"' was null.");
				throw vf;
			}

			// For example, value "ORDER-123-OK" with startsWith "ORDER", contains "999" and
			// endsWith unset gives true, false, true, so the message gets only " - Does not
			// contain:'999'".
			boolean startsWithFlag = (this.startsWith == null) ? true : nodeValue.startsWith(this.startsWith);
			boolean containsFlag = (this.contains == null) ? true : (nodeValue.indexOf(this.contains) >= 0);
			boolean endsWithFlag = (this.endsWith == null) ? true : nodeValue.endsWith(this.endsWith);

			if(!startsWithFlag || !containsFlag || !endsWithFlag)
			{
				StringBuffer buff =
					new StringBuffer("Verify Contents Check Failed! Node Value:'"+nodeValue+
						"' Found using XPath: '"+this.XPath+"'");
				if(!startsWithFlag)
				{
					buff.append(" - Does not start with:'"+this.startsWith+"'");
				}
				if(!containsFlag)
				{
					buff.append(" - Does not contain:'"+this.contains+"'");
				}
				if(!endsWithFlag)
				{
					buff.append(" - Does not end with:'"+this.endsWith+"'");
				}

				VerifyFailedException vf =
					new VerifyFailedException(buff.toString());
				throw vf;
			}
		}
		catch(VerifyFailedException vf)
		{
			throw vf;
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to test VerifyContents: "+this.toString(),e);
			throw we;
		}

	}

}
