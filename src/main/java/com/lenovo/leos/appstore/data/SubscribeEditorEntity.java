/*
 * A subscription to an editor: its type is always "editor" and its identifier is the editor id
 * passed in.
 */
package com.lenovo.leos.appstore.data;

public class SubscribeEditorEntity extends SubscribeEntity
{
  String editorId;

  public SubscribeEditorEntity(String editorId)
  {
    this.editorId = editorId;
  }

  public String getEditorId()
  {
    return this.editorId;
  }

  @Override
  public String getType()
  {
    return "editor";
  }

  @Override
  public String getUID()
  {
    return getEditorId();
  }
}
