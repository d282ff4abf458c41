/*
 * Writes a newly generated GUID into the node of the outgoing document that toXPath selects. The
 * mapper passes itself to GUIDFactory. Any failure is rethrown as a WrappedException that carries
 * the cause.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.util.GUIDFactory;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapGUID implements Mapper
{
	private String toXPath;

	public String getToXPath()
	{
		return toXPath;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapGUID[");
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
			String guid = GUIDFactory.createGUID(this);
			Node node = DOMHelper.selectSingleNode(document,this.toXPath);
			node.setNodeValue(guid);
		}
		catch(Exception e)
		{
			// Runtime errors, not only checked ones, reach this catch and leave the method wrapped
			// with the cause attached.
			WrappedException we = new WrappedException(
				"Exception trying to set MapGUID.",e);
			throw we;
		}

	}

}
