/*
 * A checked exception whose constructors hand a message, a cause, or both straight to Exception.
 */
package com.valmeren.exception;

public class BusException extends Exception
{
	private static final long serialVersionUID = -6777034200157506044L;

	public BusException()
	{
		super();
	}

	public BusException(String s)
	{
		super(s);
	}

	public BusException(Exception e)
	{
		super(e);
	}

    public BusException(Throwable e)
    {
        super(e);
    }
    
    public BusException(String s, Throwable e)
    {
        super(s, e);
    }
    
}
