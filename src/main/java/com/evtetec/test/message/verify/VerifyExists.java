/*
 * Checks whether the node an XPath selects is present or absent, as existsFlag demands. When true,
 * a node must match; when false, which is also the default, none may match. A failure reports the
 * node and the flag, and other errors are wrapped in a WrappedException.
 */
package com.evtetec.test.message.verify;

import com.evtetec.exception.WrappedException;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VerifyExists implements Verifier
{
	private String XPath;
	private boolean existsFlag;

	public boolean getExistsFlag()
	{
		return existsFlag;
	}

	public String getXPath()
	{
		return XPath;
	}

	public void setExistsFlag(boolean existsFlag)
	{
		this.existsFlag = existsFlag;
	}

	public void setXPath(String xPath) {
		XPath = xPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("VerifyExists[");
		buff.append("XPath=").append(this.XPath).append(',');
		buff.append("existsFlag=").append(this.existsFlag);
		buff.append(']');
		return(buff.toString());
	}

	public void verify(Document document) throws WrappedException, VerifyFailedException
	{
		try
		{
			Node node = DOMHelper.selectSingleNode(document,this.XPath);
			// For example, existsFlag false with an XPath that matches a node makes
			// shouldntExistButDoes true, so the check fails.
			boolean shouldExistButDoesnt = (this.existsFlag && (node == null));
			boolean shouldntExistButDoes = (!this.existsFlag && (node != null));
			if(shouldExistButDoesnt || shouldntExistButDoes)
			{
				VerifyFailedException vf =
					new VerifyFailedException("Verify Exists Check Failed! "+
						"Node:'"+node+
						"' Found using XPath: '"+this.XPath+"'"+
						" existsFlag: "+this.existsFlag);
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
				"Exception trying to test VerifyExists: "+this.toString(),e);
			throw we;
		}

	}

}
