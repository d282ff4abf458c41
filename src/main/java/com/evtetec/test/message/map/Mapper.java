/*
 * Contract for writing into an outgoing document; the container holds earlier requests and
 * results.
 */
package com.evtetec.test.message.map;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.util.MessageContainer;

import org.w3c.dom.Document;

public interface Mapper
{
	void map(Document document, MessageContainer container) throws WrappedException;
}
