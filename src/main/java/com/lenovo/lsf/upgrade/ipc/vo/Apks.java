/*
 * Wraps a list of Apk objects that is created lazily, so after the no-arg constructor getApks
 * returns null until addApk or setApks is called.
 */
package com.lenovo.lsf.upgrade.ipc.vo;

import java.util.ArrayList;
import java.util.List;

public class Apks {

	private List<Apk> apks;
	
	public Apks(){
		
	}
	
	public Apks(Apk apk){
		this.apks = new ArrayList<Apk>();
		this.apks.add(apk);
	}
	
	public void addApk(Apk apk){
		if (this.apks == null){
			this.apks = new ArrayList<Apk>();
			
		}
		this.apks.add(apk);
	}
	/**
	 * Returns the held list itself, so changes made through it are seen by this holder.
	 */
	public List<Apk> getApks() {
		return apks;
	}
	public void setApks(List<Apk> apks) {
		this.apks = apks;
	}
	
	
}
