/*
 * Contract for checks: VerifyFailedException means failure, WrappedException means the check could
 * not run.
 */
package com.evtetec.test.message.verify;

import com.evtetec.exception.WrappedException;

import org.w3c.dom.Document;

public interface Verifier
{
	void verify(Document document) throws WrappedException, VerifyFailedException;
}
