/*
 * UI task posted by hideOverlay that detaches the shared overlay view from the window.
 */
package com.lanverio.mao.overlay;

final class RemoveViewTask implements Runnable {
    final OverlayManager manager;

    RemoveViewTask(OverlayManager overlayManager) {
        manager = overlayManager;
    }

    @Override
    public final void run() {
        manager.windowManager.removeView(manager.overlayView);
    }
}
