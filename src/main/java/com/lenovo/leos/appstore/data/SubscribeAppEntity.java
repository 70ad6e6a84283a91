/*
 * A subscription to an app: its type is always "app" and its identifier is the package name given
 * at construction.
 */
package com.lenovo.leos.appstore.data;

public class SubscribeAppEntity extends SubscribeEntity
{
  private String packageName;

  public SubscribeAppEntity(String packageName)
  {
    this.packageName = packageName;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  @Override
  public String getType()
  {
    return "app";
  }

  @Override
  public String getUID()
  {
    return getPackageName();
  }
}
