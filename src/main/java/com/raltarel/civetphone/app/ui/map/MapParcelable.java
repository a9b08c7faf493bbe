package com.raltarel.civetphone.app.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place a web page asks the map screens to show: marker image, name and position (x is the
 * latitude, y the longitude), handed over in an intent.
 */
public class MapParcelable implements Parcelable {
	public String imageUrl;
	public String name;
	public double latitude;
	public double longitude;

	public MapParcelable(String imageUrl, String name, double latitude, double longitude) {
		this.imageUrl = imageUrl;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconUrl() {
		return imageUrl;
	}

	public String getAvatar() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<MapParcelable> CREATOR = new Parcelable.Creator<MapParcelable>() {
		@Override
		public MapParcelable createFromParcel(Parcel source) {
			return new MapParcelable(source.readString(), source.readString(), source.readDouble(), source.readDouble());
		}

		@Override
		public MapParcelable[] newArray(int size) {
			return new MapParcelable[size];
		}
	};
}
