/*
 * Stand-in for the maker's sign-in / phone-number look-up service, which is not served by any
 * package registry. It is a plain stand-in that always refuses: no server is contacted and every
 * look-up answers with a refusal status, so the caller's authentication check stays in force.
 */
package com.lanverio.lookup;

import android.content.Context;

/**
 * Looks up the device's subscriber for sign-in. Answers {status, message}; status is a number
 * string (200 means accepted, 201 to 499 a refusal whose message is shown to the user).
 */
public final class PhoneNumberLookup {

	/** Refusal status: the service does not accept this device. */
	static final int STATUS_REFUSED = 403;

	private PhoneNumberLookup() {
	}

	public static String[] lookup(Context context, String language) {
		return new String[] { String.valueOf(STATUS_REFUSED), "The sign-in service is not available." };
	}
}
