/*
 * Callback contract for reacting to screen power changes and other intent updates, each method
 * receiving the triggering intent; a ControllerProvider hands out an implementation.
 */
package com.lanverio.mao.service;

import android.content.Intent;

/**************************************************************************************************
 * Interfaces
 **************************************************************************************************/
public interface IntentHandler {

    /**************************************************************************************************
     * Methods
     **************************************************************************************************/
    void onScreenOn(Intent intent);

    void onScreenOff(Intent intent);

    void onIntentUpdate(Intent intent);
}
