/*
 * Parcelable factory for APVerticalProgressBar.SavedState. createFromParcel rebuilds one through
 * its Parcel constructor, and newArray allocates an array of the requested length with null
 * elements.
 */
package com.lanverio.mao.player;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<APVerticalProgressBar.SavedState> {
	public final APVerticalProgressBar.SavedState createFromParcel(Parcel paramParcel) {
		return new APVerticalProgressBar.SavedState(paramParcel);      
	}
	
	public final APVerticalProgressBar.SavedState[] newArray(int paramInt) {
		return new APVerticalProgressBar.SavedState[paramInt];
	}
}
