/*
 * Orders ScanHistory objects by the timestamp of their session, for sorting histories.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import java.util.Comparator;

final class ApScoreComparator implements Comparator {

	final CarrotAgent owner;
		
	ApScoreComparator(CarrotAgent owner) {
		super();
		this.owner = owner;
	}

	// newest session first
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		ScanHistory apc1 = (ScanHistory) lhs;
		ScanHistory apc2 = (ScanHistory) rhs;
		
		// Explicit comparisons return -1, 0 or 1. For example, 200 against 100 gives -1, so 200
		// sorts first, and equal timestamps give 0.
		if (apc1.session.timestamp > apc2.session.timestamp) {
			return -1;
		} else if (apc1.session.timestamp == apc2.session.timestamp) {
			return 0;
		} else {
			return 1;
		}
	}
}
