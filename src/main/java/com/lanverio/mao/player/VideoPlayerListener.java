/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.lanverio.mao.player;

public abstract interface VideoPlayerListener {
}
