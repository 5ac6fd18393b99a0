/*
 * An interface with no methods; LogCache holds a reference to one.
 */
package com.lanverio.logs;

public interface LogListener {

}
