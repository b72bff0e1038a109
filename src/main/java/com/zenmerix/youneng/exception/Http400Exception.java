/*
 * Checked exception that keeps its own message field and returns it from getMessage, since the
 * superclass is built without one.
 */
package com.zenmerix.youneng.exception;

public class Http400Exception extends Exception
{
	private String message;

	public Http400Exception(String message)
	{
		this.message = message;
	}

	@Override
	public String getMessage()
	{
		return message;
	}
}
