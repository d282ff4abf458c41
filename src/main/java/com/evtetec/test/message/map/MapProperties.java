/*
 * Looks up one value in a named property set and writes it into the node of the outgoing document
 * that toXPath selects. The properties come from the initializer that
 * AbstractInitializer.getInitializer returns, under the name propsFile. That initializer must be
 * set up before map runs. Any failure on the way is rethrown as a WrappedException.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.util.AbstractInitializer;
import com.evtetec.xml.DOMHelper;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapProperties implements Mapper
{
	private String key;
	private String propsFile;
	private String toXPath;

	public String getKey()
	{
		return key;
	}

	public String getPropsFile()
	{
		return propsFile;
	}

	public String getToXPath()
	{
		return toXPath;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setPropsFile(String propsFile)
	{
		this.propsFile = propsFile;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapProperties[");
		buff.append("key=").append(this.key).append(',');
		buff.append("propsFile=").append(this.propsFile).append(',');
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
	        AbstractInitializer init = AbstractInitializer.getInitializer();
	        Properties props = init.getProps(this.propsFile);
	        // Properties.getProperty returns null for an absent key, and that null is passed on to
	        // setNodeValue rather than raising an error here.
	        String value = props.getProperty(this.key);
			Node node = DOMHelper.selectSingleNode(document,this.toXPath);
			node.setNodeValue(value);
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to set MapProperties.",e);
			throw we;
		}

	}

}
