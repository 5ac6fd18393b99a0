/*
 * Process-wide static switches, read and written without synchronization; both start as false.
 */
package com.lanverio.mao.service;

public final class ServiceFlags {
	public static boolean enabled;
	public static boolean debugEnabled = false;
}
