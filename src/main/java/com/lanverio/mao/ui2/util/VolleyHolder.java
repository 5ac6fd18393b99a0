package com.lanverio.mao.ui2.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. The queue is made on the first getInstance call
 * from the application context and lives as long as the process.
 */
public final class VolleyHolder {

	private static VolleyHolder instance;

	private final RequestQueue requestQueue;

	private VolleyHolder(Context context) {
		this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleyHolder getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyHolder(context);
		}
		return instance;
	}

	public final RequestQueue getRequestQueue() {
		return this.requestQueue;
	}
}
