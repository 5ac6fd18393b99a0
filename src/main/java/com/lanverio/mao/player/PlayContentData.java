package com.lanverio.mao.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content to play: its URI, title and start position in ms. Written and read in that order.
 */
public final class PlayContentData implements Parcelable {
	String uri;
	String title;
	int position;

	PlayContentData(Parcel in) {
		uri = in.readString();
		title = in.readString();
		position = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeInt(position);
	}

	public static final Parcelable.Creator<PlayContentData> CREATOR = new PlayContentDataCreator();
}
