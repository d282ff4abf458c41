/*
 * Writes today's date, moved by a set number of days, into one node of the outgoing document as
 * formatted text. The format, offset and toXPath are set through the setters before map runs. map
 * reads the current time, applies the offset, formats the result and overwrites the value of the
 * node that toXPath selects. Any failure, such as a bad pattern or an unmatched XPath, is rethrown
 * as a WrappedException.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;
import com.evtetec.xml.DOMHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapDate implements Mapper
{
	private String format;
	/**
	 * Number of days added to today; a negative value moves back, and 0 (the default) keeps today.
	 */
	private int offset;
	private String toXPath;

	public String getFormat()
	{
		return format;
	}

	public int getOffset()
	{
		return offset;
	}

	public String getToXPath()
	{
		return toXPath;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public void setToXPath(String toXPath)
	{
		this.toXPath = toXPath;
	}

	public String toString()
	{
		StringBuilder buff =
			new StringBuilder("MapDate[");
		buff.append("format=").append(this.format).append(',');
		buff.append("offset=").append(this.offset).append(',');
		buff.append("toXPath=").append(this.toXPath);
		buff.append(']');
		return(buff.toString());
	}

	public void map(Document document, MessageContainer container) throws WrappedException
	{
		try
		{
			Calendar today = Calendar.getInstance();
			int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
			dayOfMonth += offset;
			// A Calendar from getInstance is lenient, so a day past the month's end rolls into the
			// next month: on Jan 30 with offset 5, day 35 becomes Feb 4.
			today.set(Calendar.DAY_OF_MONTH,dayOfMonth);
	        // The pattern is parsed on every call, so an invalid pattern fails here and is wrapped
	        // below.
	        SimpleDateFormat sformat =
	                new SimpleDateFormat(this.format);
	        String dateStr = sformat.format(today.getTime());
			Node node = DOMHelper.selectSingleNode(document,this.toXPath);
			node.setNodeValue(dateStr);
		}
		catch(Exception e)
		{
			WrappedException we = new WrappedException(
				"Exception trying to set MapDate.",e);
			throw we;
		}

	}

}
