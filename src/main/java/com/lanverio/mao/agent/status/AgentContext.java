/*
 * Read-only view of one agent event: type, flags, code, status, count, an Intent, and typed values
 * looked up by DataKey.
 */
package com.lanverio.mao.agent.status;

import android.content.Intent;

import java.io.Serializable;

public interface AgentContext {

    MessageType getType();

    boolean hasFlag(int flag);

    int getCode();

    AgentStatus getStatus();

    int getCount();

    boolean hasValue(DataKey key);

    /**
     * Int, long and double lookups take a caller-supplied default.
     */
    int getInt(DataKey key, int defaultValue);

    long getLong(DataKey key, long defaultValue);

    double getDouble(DataKey key, double defaultValue);

    float getFloat(DataKey key);

    String getString(DataKey key);

    boolean getBoolean(DataKey key);

    Serializable getSerializable(DataKey key);

    Intent getIntent();

    boolean isRunning();
}
