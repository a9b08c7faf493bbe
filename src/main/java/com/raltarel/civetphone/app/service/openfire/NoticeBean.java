/*
 * Carries one notification's type, text, link, place and priority as a Parcelable. The type is
 * stored as a NotifyMessage.ActionType constant name and parsed back by getType. writeToParcel and
 * the Parcel constructor use the same field order.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.os.Parcel;
import android.os.Parcelable;

import app.message.NotifyMessage;

public class NoticeBean implements Parcelable {
	/**
	 * Stays null when the constructor receives null, and getType then throws NullPointerException
	 * from Enum.valueOf.
	 */
	public String type = null;
	/**
	 * Text fields start empty rather than null, but setters and the Parcel constructor can still
	 * replace them with null.
	 */
	public String content = "";
	public String title = "";
	public String url = "";
	public String address = "";
	/**
	 * Coordinates and priority default to 0 until set.
	 */
	public double latitude;
	public double longitude;
	public int priority;


	
	public static final Parcelable.Creator<NoticeBean> CREATOR = new Parcelable.Creator<NoticeBean>() {
		@Override
		public NoticeBean createFromParcel(Parcel in) {
			return new NoticeBean(in);
		}

		@Override
		public NoticeBean[] newArray(int size) {
			return new NoticeBean[size];
		}
	};
	
	public NotifyMessage.ActionType getType() {
		return NotifyMessage.ActionType.valueOf(type);
	}
	public int getPriority() {
		return priority;
	}
	public String getContent() {
		return content;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public String getAddress() {
		return address;
	}
	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public NoticeBean(NotifyMessage.ActionType type) {
		if (type != null) {
			this.type = type.name();
		}
	}


    
    @Override
	public int describeContents() {
		return 0;
	}
    
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(content);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(priority);
	}
	
	/**
	 * Each read must follow the write order: type, four strings, latitude before longitude, then
	 * priority.
	 */
	public NoticeBean(Parcel in) {
		type = in.readString();
		content = in.readString();
		title =in.readString();
		url = in.readString();
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		priority = in.readInt();
		
	}
    
}
