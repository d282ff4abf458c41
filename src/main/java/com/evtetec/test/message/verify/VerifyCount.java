/*
 * Checks that an XPath selects exactly the configured number of nodes in a document. A null node
 * list counts as zero, so a count of 0 checks that nothing matches. A mismatch raises
 * VerifyFailedException giving the found and expected counts, and other errors are wrapped.
 */
package com.evtetec.test.message.verify;

import com.evtetec.exception.WrappedException;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class VerifyCount implements Verifier
{
	private String XPath;
	/**
	 * Defaults to 0 when never set, which makes the check expect no matches.
	 */
	private int count;

	public int getCount()
	{
		return count;
	}

	public String getXPath()
	{
		return XPath;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setXPath(String xPath) {
		XPath = xPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("VerifyCount[");
		buff.append("XPath=").append(this.XPath).append(',');
		buff.append("count=").append(this.count);
		buff.append(']');
		return(buff.toString());
	}

	public void verify(Document document) throws WrappedException, VerifyFailedException
	{
		try
		{
			NodeList nodes = DOMHelper.selectNodeList(document,this.XPath);
			int nodeCount = (nodes == null) ? 0 : nodes.getLength();
			if(nodeCount != this.count)
			{
				VerifyFailedException vf =
					new VerifyFailedException("Verify Count Check Failed! "+
						"Count found:'"+nodeCount+
						"' Found using XPath: '"+this.XPath+"'"+
						" Expected Count:'"+this.count+"'");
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
				"Exception trying to test VerifyCount: "+this.toString(),e);
			throw we;
		}

	}

}
