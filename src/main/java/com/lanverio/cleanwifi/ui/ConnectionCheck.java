/*
 * One-method contract answering whether something is currently available.
 */
package com.lanverio.cleanwifi.ui;

public interface ConnectionCheck {

    boolean isAvailable();

}
