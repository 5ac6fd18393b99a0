/*
 * Five states: Requesting, three Downloading tiers, and Other.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Download states
 */
enum DownloadState {
    Requesting,
    DownloadingFast,
    DownloadingMedium,
    DownloadingSlow,
    Other,
}
