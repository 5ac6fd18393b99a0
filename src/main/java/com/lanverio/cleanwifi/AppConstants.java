/*
 * Empty final class with no members.
 */
package com.lanverio.cleanwifi;

public final class AppConstants {
}
