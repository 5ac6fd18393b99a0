/*
 * Display modes; while AUTO, OverlayShowTask never attaches the overlay.
 */
package com.lanverio.mao.overlay;

public enum OverlayMode { AUTO, INTERACTIVE, MANUAL, MANUAL_TEST; }
