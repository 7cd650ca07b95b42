/*
 * An unchecked counterpart whose constructors pass a message, a cause, or both to
 * RuntimeException, so callers need not declare it.
 */
package com.valmeren.exception;

public class BusRuntimeException extends RuntimeException
{

	public BusRuntimeException()
	{
		super();
	}

	public BusRuntimeException(String s)
	{
		super(s);
	}

	public BusRuntimeException(Exception e)
	{
		super(e);
	}
	
    public BusRuntimeException(String s, Throwable e)
    {
        super(s, e);
    }
}
