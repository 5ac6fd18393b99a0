/*
 * Holds a primary and a secondary URL string with a connected flag and an error message, all read
 * through getters. The printed form shows all four values and shortens each URL.
 */
package com.lanverio.mao.agent.aat.connection;

import com.lanverio.mao.device.UrlUtil;

public final class UrlInfo {
	private boolean connected = false;
	private String errorMessage = null;
	private String primary;
	private String secondary;
	public UrlInfo(final String primary, final String secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}
	@Override
	public final String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("URL[");
		b.append(connected);
		b.append(", ");
		b.append(errorMessage);
		b.append(", ");
		// UrlUtil.truncate caps each URL at 40 for the printed form.
		b.append(UrlUtil.truncate(primary, 40));
		b.append(", ");
		b.append(UrlUtil.truncate(secondary, 40));
		b.append("]");
		return b.toString();
	}
	public final boolean isConnected() {
		return connected;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * @return the primary
	 */
	public final String getPrimary() {
		return primary;
	}
	/**
	 * @return the secondary
	 */
	public final String getSecondary() {
		return secondary;
	}
}
