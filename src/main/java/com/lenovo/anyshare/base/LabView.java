/*
 * Inflates a layout resource into this frame and keeps the hosting context as an ApMainActivity;
 * every constructor runs the same setup, and a click on any view id does nothing.
 */
package com.lenovo.anyshare.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.anyshare.ApMainActivity;
import com.lenovo.anyshare.ResourceHelper;

public class LabView
  extends FrameLayout
  implements View.OnClickListener
{
  private ApMainActivity activity;
  
  public LabView(Context context)
  {
    super(context);
    initView(context);
  }
  
  public LabView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }
  
  public LabView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView(context);
  }
  
  private final void initView(Context context)
  {
    // The context passed to any constructor must be an ApMainActivity, or this cast throws
    // ClassCastException while the view is being built.
    this.activity = ((ApMainActivity)context);
    // The layout id is looked up by name at runtime, and passing this as the root attaches the
    // inflated children directly to this frame.
    View.inflate(context, ResourceHelper.getResourceId(context, "layout", "anyshare_common_fragment_lab"), this);
  }
  
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default: 
      return;
    }
  }
}
