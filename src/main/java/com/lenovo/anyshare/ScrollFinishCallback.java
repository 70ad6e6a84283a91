/*
 * Puts the activity's sliding scroll view into its finish state; ScrollResetCallback returns the
 * same view to its initial state.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;
import com.lenovo.anyshare.widget.CustomSlidingViewGroup;

public class ScrollFinishCallback extends ErrorCallback{
	
	final SendProgressActivity activity;
	
	public ScrollFinishCallback(SendProgressActivity activity){
		
		this.activity = activity;
		
	}

	@Override
	public void callback(Exception e) {
		
		((CustomSlidingViewGroup) activity.findViewById(ResourceHelper.getIdentifier(activity, "id", "scroll_view"))).setFinishState();
		
	}

}
