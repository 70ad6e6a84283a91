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
  
  public LabView(Context paramContext)
  {
    super(paramContext);
    initView(paramContext);
  }
  
  public LabView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }
  
  public LabView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext);
  }
  
  private final void initView(Context paramContext)
  {
    // The context must be an ApMainActivity, or this cast throws ClassCastException. Every
    // constructor passes its context here.
    this.activity = ((ApMainActivity)paramContext);
    // The layout is looked up by name at run time. Inflating into this view makes its contents
    // children of this FrameLayout.
    View.inflate(paramContext, ResourceHelper.getResourceId(paramContext, "layout", "anyshare_common_fragment_lab"), this);
  }
  
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default: 
      return;
    }
  }
}
