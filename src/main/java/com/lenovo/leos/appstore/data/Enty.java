/*
 * Holds a type string that subclasses inherit and may override.
 */
package com.lenovo.leos.appstore.data;

public class Enty
  {
String type;

public String getType()
{
  return this.type;
}

public void setType(String type)
{
  this.type = type;
}
}
