package com.lanverio.mao.auth;

public final class AuthResult {

    final Authenticator2 owner;

    /**
     * 0 means success, 1 a refusal with a message, and 2 a failure that AuthTask retries.
     */
    public int code;
    public String message;

    public AuthResult(Authenticator2 authenticator) {
        owner = authenticator;
    }
}
