/*
 * Holds one leftover-table record: app label, path and package name, set through the constructor
 * or the setters; the no-argument constructor leaves all three null until they are set.
 */
package com.lenovo.cleanmanager;

public class RemanetDataBaseItem {

	private String Lable;
	private String Packagename;
	private String Path;
	public RemanetDataBaseItem(String Lable,String Path,String Packagename){
		this.Lable = Lable;
		this.Path = Path;
		this.Packagename = Packagename;
	}
	public RemanetDataBaseItem() {
	}
	public String getLable() {
		return Lable;
	}
	public String getPackagename() {
		return Packagename;
	}
	public String getPath() {
		return Path;
	}
	public void setLable(String lable) {
		Lable = lable;
	}
	public void setPackagename(String packagename) {
		Packagename = packagename;
	}
	public void setPath(String path) {
		Path = path;
	}
	
	

}
