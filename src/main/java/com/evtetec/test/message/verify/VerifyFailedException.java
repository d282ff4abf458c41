/*
 * Checked exception that marks a failed verification. Printing its stack trace writes only the
 * message, and the no-argument form prints to standard output.
 */
package com.evtetec.test.message.verify;

import java.io.PrintStream;
import java.io.PrintWriter;

public class VerifyFailedException extends Exception
{
	public VerifyFailedException()
	{
	}

	public VerifyFailedException(String s)
	{
		super(s);
	}

	public void printStackTrace()
	{
		printStackTrace(System.out);
	}

	public void printStackTrace(PrintStream out)
	{
		out.println(this.getMessage());
	}

	public void printStackTrace(PrintWriter out)
	{
		out.println(this.getMessage());
	}


}
