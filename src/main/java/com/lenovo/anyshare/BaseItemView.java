/*
 * Gives HistoryItemView3 implementations do-nothing defaults: setup and setShareItem ignore their
 * arguments, getShareItem returns null, both heights return 0, and update ignores events.
 * Subclasses supply getContentView, which setVisibility acts on, while the root view and position
 * are simply stored and returned. The Context argument is not kept.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;

import java.util.Observable;

public abstract class BaseItemView
  implements HistoryItemView3
{
  protected int position;
  protected View rootView;
  
  public BaseItemView(Context context, View view)
  {
    this.rootView = view;
  }
  
  public abstract View getContentView();
  
  public void setVisibility(int visibility)
  {
    getContentView().setVisibility(visibility);
  }
  
  @Override
  public void setShareItem(HistoryRecord shareItem) {}
  
  @Override
  public void setup(boolean isReceive, boolean isMessage, ItemActionListener2 listener) {}
  
  @Override
  public float getLayoutHeight()
  {
    return 0.0F;
  }
  
  @Override
  public int getPosition()
  {
    return this.position;
  }
  
  @Override
  public View getRootView()
  {
    return this.rootView;
  }
  
  @Override
  public HistoryRecord getShareItem()
  {
    return null;
  }
  
  @Override
  public float getSpliterHeight()
  {
    return 0.0F;
  }
  
  @Override
  public void setPosition(int position)
  {
    this.position = position;
  }
  
  @Override
  public void update(Observable observable, Object data) {}
}
