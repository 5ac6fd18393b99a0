package com.lanverio.mao.overlay;

final class AddViewTask implements Runnable {
    final OverlayManager manager;

    AddViewTask(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Posted only when overlayAdded went from false to true. layoutParams are already set by
        // then. A failed add clears the flag, so a later refresh tries again.
        try {
            manager.windowManager.addView(manager.overlayView, manager.layoutParams);
        } catch (RuntimeException e) {
            manager.overlayAdded = false;
        }
    }
}
