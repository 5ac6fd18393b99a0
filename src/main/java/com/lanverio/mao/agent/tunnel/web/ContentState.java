/*
 * Network phase of a DownloadContent; its setBusy picks IDLE, CELL, WIFI or BOOST.
 */
package com.lanverio.mao.agent.tunnel.web;

public enum ContentState {
    IDLE,
    CELL,
    WIFI,
    BOOST,
    ERROR
}
