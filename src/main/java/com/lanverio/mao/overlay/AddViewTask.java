package com.lanverio.mao.overlay;

final class AddViewTask implements Runnable {
    final OverlayManager manager;

    AddViewTask(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Posted only when overlayAdded went from false to true. layoutParams are already set by
        // then.
        manager.windowManager.addView(manager.overlayView, manager.layoutParams);
    }
}
