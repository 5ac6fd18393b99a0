/*
 * Receives an update-message fetch outcome: result code, entry list and combined text.
 */
package com.lanverio.mao.service;

import java.util.ArrayList;

public interface UpdateMsgListener {
    void onUpdateMsgResult(int resultCode, ArrayList updates, String message);
}
