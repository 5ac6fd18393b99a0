/*
 * Adds nothing to PlayTimeReport; it is a subtype that cannot be extended further.
 */
package com.lanverio.mao.report;

public final class FinalPlayReport extends PlayTimeReport {}
