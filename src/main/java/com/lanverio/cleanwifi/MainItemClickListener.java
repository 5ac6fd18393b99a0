/*
 * Item click listener that asks the activity to display the page matching the clicked row's id.
 */
package com.lanverio.cleanwifi;

import android.view.View;
import android.widget.AdapterView;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	
	MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored, and this constructor delegates to the one-argument one.
	 */
	MainItemClickListener(MainActivity activity, byte accessMarker) {
		this(activity);
	}
	
	@Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Uses the adapter row id, not the position, narrowed to int.
        activity.displayPage((int)id);
    }
	
}
