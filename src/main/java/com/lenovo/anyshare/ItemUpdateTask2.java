/*
 * Carries one observer notification, the Observable and its event data, from update to
 * handleUpdate when TaskExecutor runs its callback, logging any exception handleUpdate throws.
 */
package com.lenovo.anyshare;

import java.util.Observable;

class ItemUpdateTask2 extends AsyncCallback {

	final HistoryItemView2 owner;
	final Observable observable;
    final Object data;
	
	ItemUpdateTask2(HistoryItemView2 owner,
			Observable observable,
            Object data) {
		super();
		
		this.owner = owner;
		
        this.observable = observable;
        this.data = data;
	}
	
	@Override
	public void callback(Exception e) {
		try {
			owner.handleUpdate(observable, data);
    	} catch (Exception expt) {
    		Logger.error("ItemView", expt.getMessage());
    	}
	}

}
