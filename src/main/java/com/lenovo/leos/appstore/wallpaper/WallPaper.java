/*
 * Models one wallpaper entry and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel and the private Parcel constructor store the six strings and three longs in one
 * fixed order, so the two must change together. Most string fields start empty rather than null.
 * canBrowse, hasLocal and isInvalid test icon, localUrl and id with TextUtils.isEmpty, which
 * treats null and empty alike.
 */
package com.lenovo.leos.appstore.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WallPaper implements Parcelable{
	public static final Parcelable.Creator<WallPaper> CREATOR = new Parcelable.Creator<WallPaper>() {

		@Override
		public WallPaper createFromParcel(Parcel source) {
			return new WallPaper(source);
		}

		@Override
		public WallPaper[] newArray(int size) {
			return new WallPaper[size];
		}

	};

	private String id = "";
	private String icon = "";
	private String thumbnail = "";
	private String localUrl = "";
	private String author = "";
	/**
	 * Unlike the string fields above, source has no default and stays null until set.
	 */
	private String source;
	private long date;

	private long downcount;
	private long downloadDate;

	public WallPaper() {
	}

	/**
	 * Reads in the same order that writeToParcel writes, so swapping two reads would put, for
	 * example, the icon value into thumbnail.
	 */
	private WallPaper(Parcel source) {
		id = source.readString();
		icon = source.readString();
		thumbnail = source.readString();
		localUrl = source.readString();
		author = source.readString();
		this.source = source.readString();
		date = source.readLong();
		downcount = source.readLong();
		downloadDate = source.readLong();
	}

	public WallPaper(String id, String icon){
		this.id = id;
		this.icon = icon;
	}

	public WallPaper(String id) {
		this.id = id;
	}

	public boolean canBrowse(){
		return !TextUtils.isEmpty(icon);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAuthor() {
		return author;
	}

	public String getBrowseImageUrl(){
		return icon;
	}

	public long getDate() {
		return date;
	}

	/**
	 * The detail URL is the thumbnail field, while getBrowseImageUrl returns icon.
	 */
	public String getDetailUrl() {
		return thumbnail;
	}

	public long getDowncount() {
		return downcount;
	}

	public long getDownloadDate() {
		return downloadDate;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getLocalUrl(){
		return localUrl;
	}

	public String getSource() {
		return source;
	}

	public boolean hasLocal(){
		return !TextUtils.isEmpty(localUrl);
	}

	public boolean isInvalid() {
		return TextUtils.isEmpty(id);
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDowncount(long downcount) {
		this.downcount = downcount;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocalUrl(String localUrl){
		// Null becomes empty, so the field stays non-null after this setter.
		if (localUrl == null){
			this.localUrl = "";
		} else {
			this.localUrl = localUrl;
		}
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor above: id, icon, thumbnail, localUrl,
		// author, source, date, downcount, downloadDate.
		dest.writeString(id);
		dest.writeString(icon);
		dest.writeString(thumbnail);
		dest.writeString(localUrl);
		dest.writeString(author);
		dest.writeString(source);
		dest.writeLong(date);

		dest.writeLong(downcount);
		dest.writeLong(downloadDate);
	}

}
