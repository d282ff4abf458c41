/*
 * Writes the fixed configured value into the node of the outgoing document that toXPath selects,
 * wrapping any failure in a WrappedException.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapValue implements Mapper
{
	private String value;
	private String toXPath;

	public String getToXPath()
	{
		return toXPath;
	}

	public String getValue()
	{
		return value;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapValue[");
		buff.append("value=").append(this.value).append(',');
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
			Node node = DOMHelper.selectSingleNode(document,this.toXPath);
			// DOM defines setting the value of an element as having no effect, so toXPath must
			// select a text or attribute node for the value to appear.
			node.setNodeValue(this.value);
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to set MapValue.",e);
			throw we;
		}

	}

}
