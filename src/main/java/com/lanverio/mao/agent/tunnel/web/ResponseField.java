/*
 * Field names the pre-API-11 parser checks for, in that order.
 */
package com.lanverio.mao.agent.tunnel.web;

public enum ResponseField {RetCode, RetMsg, FILE_EXT, FILE_BIT, SONG_DURATION, SONG_NAME, ARTIST_NAME}
