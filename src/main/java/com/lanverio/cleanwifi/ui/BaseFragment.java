/*
 * Fragment base that requires subclasses to report activity and refresh.
 */
package com.lanverio.cleanwifi.ui;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	public abstract boolean isActive();
	public abstract void refresh();
}
