/*
 * The base of the writers. Each instance appends into its own buffer and returns the whole buffer,
 * so one instance serializes one value. isPlainValue decides which values are written as quoted
 * text. Boolean is not among them and goes to BooleanWriter unquoted.
 */
package com.lenovo.lsf.push.util.json;

import java.util.Date;

public class JsonValueWriter {
	
	  protected StringBuffer buffer;
	  
	  public JsonValueWriter()
	  {
	    this.buffer = new StringBuffer();
	  }
	  
	  protected boolean isPlainValue(Object obj)
	  {
	    if ((obj instanceof String)) {
	      return true;
	    }
	    if ((obj instanceof Date)) {
	      return true;
	    }
	    if ((obj instanceof Integer)) {
	      return true;
	    }
	    if ((obj instanceof Double)) {
	      return true;
	    }
	    if ((obj instanceof Float)) {
	      return true;
	    }
	    if ((obj instanceof Long)) {
	      return true;
	    }
	    if ((obj instanceof Character)) {
	      return true;
	    }
	    return false;
	  }
	
}
