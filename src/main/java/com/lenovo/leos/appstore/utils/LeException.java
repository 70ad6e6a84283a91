/*
 * Checked exception that carries only a message, passed on to Exception's constructor.
 */
package com.lenovo.leos.appstore.utils;

public class LeException extends Exception
{
    private static final long serialVersionUID = -2265531403658630979L;

    public LeException(String message) 
    {
        super(message);   
    }
    
}
