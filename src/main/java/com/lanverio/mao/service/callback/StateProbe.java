/*
 * Declares a single readiness check that implementers answer with a boolean.
 */
package com.lanverio.mao.service.callback;

public interface StateProbe {

	public boolean isReady();
}
