/*
 * Writes a random number drawn between min and max, formatted with a DecimalFormat pattern, into
 * the node of the outgoing document that toXPath selects. The format, min, max and toXPath are set
 * before map runs, and each call draws a new value. Any failure is rethrown as a WrappedException.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.xml.DOMHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapRandomNum implements Mapper
{
	private String format;
	private double min;
	private double max;
	private String toXPath;

	public String getFormat()
	{
		return format;
	}

	public double getMax()
	{
		return max;
	}

	public double getMin()
	{
		return min;
	}

	public String getToXPath()
	{
		return toXPath;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setMax(double max)
	{
		this.max = max;
	}

	public void setMin(double min)
	{
		this.min = min;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapRandomNum[");
		buff.append("format=").append(this.format).append(',');
		buff.append("min=").append(this.min).append(',');
		buff.append("max=").append(this.max).append(',');
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
			double range = max - min;
			// Math.random lies in [0,1), so num lies in [min, max). With min 10 and max 20, a draw
			// of 0.37 gives 13.7, which the pattern "0" renders as "14". If max is below min, the
			// range is negative and values fall in (max, min].
			double num = (Math.random() * range) + min;
	        NumberFormat nformat =
	                new DecimalFormat(this.format);
	        String numStr = nformat.format(num);
			Node node = DOMHelper.selectSingleNode(document,this.toXPath);
			node.setNodeValue(numStr);
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to set MapRandomNum.",e);
			throw we;
		}

	}

}
