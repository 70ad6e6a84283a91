/*
 * Returns the sliding scroll view to its initial state. SendStartCallback queues it with a delay
 * after showing the items.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.widget.CustomSlidingViewGroup;

class ScrollResetCallback extends ErrorCallback{
	
	final SendStartCallback owner;
	
	ScrollResetCallback(SendStartCallback base){
		
		this.owner = base;
		
	}

	@Override
	public void callback(Exception e) {
		
		((CustomSlidingViewGroup) owner.activity.findViewById(ResourceHelper.getIdentifier(owner.activity, "id", "scroll_view"))).setInitialState();
		
	}

}
