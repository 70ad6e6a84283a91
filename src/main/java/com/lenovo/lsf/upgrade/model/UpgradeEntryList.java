/*
 * Collects upgrade entries in insertion order, creating the backing list only on the first addItem
 * call.
 */
package com.lenovo.lsf.upgrade.model;

import java.util.ArrayList;
import java.util.List;

public class UpgradeEntryList{
	
	/**
	 * Returns null until an item is added. Otherwise it returns the live list, not a copy.
	 */
	public List<UpgradeEntry> getItems() {
		return items;
	}

	private List<UpgradeEntry> items;
	
	public void addItem(UpgradeEntry item){
		// Lazy creation means an empty collection never allocates a list.
		if(null==items){
			items=new ArrayList<UpgradeEntry>();
		}
		items.add(item);
	}

}
