/*
 * Supplies the intent handler that receives screen-on, screen-off and intent-update callbacks.
 */
package com.lanverio.mao.service;

public interface ControllerProvider {

    /**************************************************************************************************
     * Methods
     **************************************************************************************************/
    IntentHandler getController();
}
