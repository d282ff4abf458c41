/*
 * Copies content from a node of an earlier request or result document, kept in the
 * MessageContainer under id, into a node of the document being built. map picks the source
 * document by the request flag and resolves both XPaths. It then either clears the target or opens
 * a new child under it, and hands off to copyNode. copyNode copies attributes and text, and
 * recurses into child elements through copyAttributes when includeChildren is set. Every copy is
 * created by the target document, so the new nodes belong to it.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.xml.DOMHelper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MapMessage implements Mapper
{
	private String id;
	/**
	 * True reads the source from the container's requests; false reads it from its results.
	 */
	private boolean request;
	private boolean asChild;
	/**
	 * When false, only the source's own text children are copied, and its child elements are
	 * skipped.
	 */
	private boolean includeChildren;
	private String fromXPath;
	private String toXPath;

	public String getFromXPath()
	{
		return fromXPath;
	}

	public String getId()
	{
		return id;
	}

	public String getToXPath()
	{
		return toXPath;
	}

	public void setFromXPath(String fromXPath)
	{
		this.fromXPath = fromXPath;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public boolean isRequest()
	{
		return request;
	}

	public void setRequest(boolean request)
	{
		this.request = request;
	}

	public boolean isAsChild()
	{
		return asChild;
	}

	public boolean isIncludeChildren()
	{
		return includeChildren;
	}

	public void setAsChild(boolean asChild)
	{
		this.asChild = asChild;
	}

	public void setIncludeChildren(boolean includeChildren)
	{
		this.includeChildren = includeChildren;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapMessage[");
		buff.append("id=").append(this.id).append(',');
		buff.append("request=").append(this.request).append(',');
		buff.append("includeChildren=").append(this.includeChildren).append(',');
		buff.append("asChild=").append(this.asChild).append(',');
		buff.append("fromXPath=").append(this.fromXPath).append(',');
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	/**
	 * This method maps from one message to another.  If the 'asChild' property is
	 * false then it erases all of the children from the 'toXPath' Node.
	 */
	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
			Document fromDoc = this.isRequest() ? container.getRequest(this.id) : container.getResult(this.id);

			Node from = DOMHelper.selectSingleNode(fromDoc,this.fromXPath);
			Node to = DOMHelper.selectSingleNode(document,this.toXPath);
			// When not in child mode, the target's existing children are removed first, so the
			// copy replaces them rather than adding to them.
			if(!this.asChild)
			{
				while(to.hasChildNodes())
				{
					to.removeChild(to.getFirstChild());
				}
			}
			else
			{
				// In child mode, an element source gets an empty element of the same name appended
				// under the target, and that element becomes the copy destination. For example,
				// source <item a="1">x</item> and target <list/> give <list><item
				// a="1">x</item></list>.
				if(from.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elem = document.createElement(from.getNodeName());
					to.appendChild(elem);
					to = elem;
				}
				else if(from.getNodeType() == Node.ATTRIBUTE_NODE && to.getNodeType() == Node.ELEMENT_NODE)
				{
					Attr attr = (Attr)from;
					Element elem = (Element)to;
					elem.setAttribute(attr.getName(),attr.getValue());
					return;
				}
			}
			this.copyNode(from,to,document);
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to set MapMessage.",e);
			throw we;
		}

	}

	public void copyNode(Node from, Node to, Document document)
	{
		// Attributes are copied only between two elements, and target attributes with other names
		// are left in place.
		if(from instanceof Element && to instanceof Element)
		{
			copyAttributes((Element)from,(Element)to);
		}

		if(from.hasChildNodes())
		{
			NodeList nl = from.getChildNodes();
			for(int i=0;i<nl.getLength();i++)
			{
				Node node = nl.item(i);
				// CDATASection extends Text, so CDATA content is copied as a plain text node;
				// comments and processing instructions are skipped.
				if(node instanceof Text)
				{
					Text copy = document.createTextNode(node.getNodeValue());
					to.appendChild(copy);
				}
				else if(node instanceof Element && this.includeChildren)
				{
					Element elem = (Element)node;
					Element copy = document.createElement(node.getNodeName());
					copyAttributes(elem,copy);
					to.appendChild(copy);
					copyNode(node,copy,document);
				}
			}
		}
	}

	public void copyAttributes(Element from, Element to)
	{
		// Each attribute is set by name, so an existing target attribute with the same name is
		// overwritten.
		NamedNodeMap attrs = from.getAttributes();
		for(int a=0;a<attrs.getLength();a++)
		{
			Attr attr = (Attr)attrs.item(a);
			to.setAttribute(attr.getName(),attr.getValue());
		}
	}
}
