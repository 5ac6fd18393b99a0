/*
 * Receives a version-check result code, remote version details and force-update flag.
 */
package com.lanverio.mao.service;

public interface VersionCheckListener {
    void onVersionCheckResult( int versionCheckResult, String remoteVersion, Integer remoteVersionCode, boolean forceUpdate);
}
