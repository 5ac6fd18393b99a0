package com.lanverio.mao.db;

/**
 * App Limit object
 * <p/>
 * this data object has packageName ,beginDate ,expireDate ,maxVersionCode
 */
public final class AppLimit implements Cloneable {
    final AppLimitManager owner;
    String packageName;
    String beginDate;
    String expireDate;
    Integer minVersionCode;
    Integer maxVersionCode;
    String  apiKey;

    public AppLimit(final AppLimitManager owner) {
        this.owner = owner;
    }
}
