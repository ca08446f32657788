/*
 * Describes one store app as received from the API, checks it against what is installed on the
 * device, and passes it between Android components as a Parcelable. getFromJSON fills it from a
 * server object. isInstalled and isUpdate query the PackageManager by packageName, and
 * writeToParcel with CREATOR turn it into a Parcel and back.
 */
package com.telratro.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LowApplication implements Parcelable {

	public int id;
	public String name;
	public String packageName;
	public String icon;
	public int vercode;
	public String version;

	public String description;
	public String url;

	/**
	 * Any lookup failure, including a package that is not installed, gives false.
	 */
	public boolean isInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * True only when the package is installed and the server version code is strictly higher, e.g.
	 * 5 against an installed 4; equal codes or a missing package give false.
	 */
	public boolean isUpdate(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			if(vercode > info.versionCode) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * The first six fields are required and a missing one makes the JSON getter throw; description
	 * and url stay null when absent.
	 */
	public static LowApplication getFromJSON(JSONObject json) throws Exception {
		LowApplication result = new LowApplication();
		
		result.id = json.getInt("id");
		result.name = json.getString("name");
		result.packageName = json.getString("packageName");
		result.icon = json.getString("icon");
		result.vercode = json.getInt("vercode");
		result.version = json.getString("version");
		
		if(json.has("description")) {
			result.description = json.getString("description");
		}
		if(json.has("url")) {
			result.url = json.getString("url");
		}
		
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match createFromParcel exactly, since Parcel values are read back by
	 * position.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(packageName);
		out.writeString(icon);
		out.writeInt(vercode);
		out.writeString(version);
		out.writeString(description);
		out.writeString(url);
	}

	public static final Parcelable.Creator<LowApplication> CREATOR
			= new Parcelable.Creator<LowApplication>() {
		
		@Override
		public LowApplication createFromParcel(Parcel source) {
			LowApplication app = new LowApplication();
			app.id = source.readInt();
			app.name = source.readString();
			app.packageName = source.readString();
			app.icon = source.readString();
			app.vercode = source.readInt();
			app.version = source.readString();
			app.description = source.readString();
			app.url = source.readString();
			return app;
		}

		@Override
		public LowApplication[] newArray(int size) {
			return new LowApplication[size];
		}
	};
	
}
