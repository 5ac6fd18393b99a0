package com.lanverio.mao.auth;

public interface AuthCallback {
    /**
     * Called on the worker thread once retries are finished.
     */
    void onResult(AuthResult result, long lastAuthTime);
}
