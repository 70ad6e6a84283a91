/*
 * Loading placeholder that inflates page_loading into itself and shows one tip picked at random
 * from tips_array. The tip text is hidden when that array is empty.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;

import java.util.Random;

/**
 * 正在加载页面View
 *
 */
public class BasePageLoadingView extends RelativeLayout {

     /**
      * Assigned during construction, so setUndisplayTips can rely on it.
      */
     TextView textView;

     public BasePageLoadingView(Context context) {
             super(context);
             getUi(context);
     }

     public BasePageLoadingView(Context context,   AttributeSet attrs) {
             super(context, attrs);
             getUi(context);
     }

     public BasePageLoadingView(Context context,   AttributeSet attrs, int defStyle) {
             super(context, attrs, defStyle);
             getUi(context);
     }

     private void getUi(Context context) {
             LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             View layout = inflater.inflate(R.layout.page_loading, this, true);           
             textView = (TextView) layout.findViewById(R.id.tips);             
             String[] tips = getResources().getStringArray(R.array.tips_array);
             if (tips != null && tips.length > 0) {
            	 Random random = new Random();
            	 // nextInt(length) returns 0 to length−1; with 5 tips the index is 0 to 4, and
            	 // each page load may show a different tip.
            	 int index = random.nextInt(tips.length);
            	 textView.setText(tips[index]);             	 
             } else {
            	 textView.setVisibility(View.GONE);
             }
     }
     
     /**
      * Passing false leaves the current visibility as it is, so a tip hidden here cannot be shown
      * again through this method.
      */
     public void setUndisplayTips(boolean undisplayTips) {
    	 if (undisplayTips) {
    		 textView.setVisibility(View.GONE);
    	 }
     }
}
