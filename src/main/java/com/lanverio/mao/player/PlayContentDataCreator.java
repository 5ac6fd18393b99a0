/*
 * Parcelable factory that rebuilds PlayContentData through its Parcel constructor and allocates
 * arrays of the requested length, with every element null.
 */
package com.lanverio.mao.player;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayContentDataCreator implements Parcelable.Creator<PlayContentData> {
	public final PlayContentData createFromParcel(Parcel paramParcel) {
		return new PlayContentData(paramParcel);
	}
	
	public final PlayContentData[] newArray(int paramInt) {
		return new PlayContentData[paramInt];
	}	
}
