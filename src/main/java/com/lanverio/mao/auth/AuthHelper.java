package com.lanverio.mao.auth;

/**
 * Holds no state; start always resets the helper field to null.
 */
public final class AuthHelper {
}
