/*
 * Checks that the value of the node an XPath selects equals the configured string exactly. A
 * missing node, a null value or any difference fails with a message giving the found and expected
 * values. Other errors are wrapped in a WrappedException with this object's settings.
 */
package com.evtetec.test.message.verify;

import com.evtetec.exception.WrappedException;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VerifyEquals implements Verifier
{
	private String XPath;
	private String value;

	public String getValue()
	{
		return value;
	}

	public String getXPath()
	{
		return XPath;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setXPath(String xPath) {
		XPath = xPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("VerifyEquals[");
		buff.append("XPath=").append(this.XPath).append(',');
		buff.append("value=").append(this.value);
		buff.append(']');
		return(buff.toString());
	}

	public void verify(Document document) throws WrappedException, VerifyFailedException
	{
		try
		{
			Node node = DOMHelper.selectSingleNode(document,this.XPath);
			String nodeValue = (node == null) ? null : node.getNodeValue();
			// The test reduces to "null or not equal", so a null expected value can never pass.
			// The comparison is exact: "42 " against "42" fails.
			if((nodeValue != null && !nodeValue.equals(this.value)) || (nodeValue == null))
			{
				VerifyFailedException vf =
					new VerifyFailedException("Verify Equals Check Failed! "+
						"Node Value:'"+nodeValue+
						"' Found using XPath: '"+this.XPath+"'"+
						" Expected Value:'"+this.value+"'");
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
				"Exception trying to test VerifyEquals: "+this.toString(),e);
			throw we;
		}

	}

}
