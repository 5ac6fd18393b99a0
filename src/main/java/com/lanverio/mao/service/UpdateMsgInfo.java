/*
 * Plain holder for one update-message entry parsed by its owning VersionMsgChecker; the owner
 * fills the fields directly.
 */
package com.lanverio.mao.service;

public final class UpdateMsgInfo {

    final VersionMsgChecker owner;
    String releaseDate;
    String expireDate;
    String version;
    Integer versionCode;
    String updateMessage;

    public UpdateMsgInfo(VersionMsgChecker owner) {
        this.owner = owner;
    }
}
