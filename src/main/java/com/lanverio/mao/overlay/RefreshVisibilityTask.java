/*
 * Worker task that decides whether the overlay window should be on screen. Overlays that fail
 * refreshEnabled are sent HIDE_ALL. If any overlay passes, the shared view is added once through
 * the UI scheduler; if none passes, the manager hides and removes everything. Last, the boost
 * overlay is hidden unless the boost mode is manual.
 */
package com.lanverio.mao.overlay;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

import java.util.Iterator;

final class RefreshVisibilityTask extends NamedRunnable {
    final OverlayManager manager;

    RefreshVisibilityTask(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        boolean visible = false;

        Iterator i = manager.overlays.iterator();
        while (i.hasNext()) {
            Overlay o = (Overlay) i.next();
            // Every overlay is asked, even after one has said yes, so each disabled one still gets
            // its HIDE_ALL.
            if (o.refreshEnabled()) {
                visible = true;
            } else {
                o.onOtherEvent("HIDE_ALL");
            }
        }

        if (visible) {
            if (!manager.overlayAdded) {
                // Set before the add is posted so a second queued refresh does not post another
                // add; AddViewTask clears it if the add fails.
                manager.overlayAdded = true;

                if (AgentConfig.isDebug())
                    Logger.logDebug("PROJX", manager.logTag, "create overlay !!");

                if (manager.layoutParams == null) {
                    // Full width, content height, anchored to the top, with flags that keep it
                    // unfocusable and untouchable; the window type depends on API level 26.
                    manager.layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSLUCENT);
                    manager.layoutParams.gravity = Gravity.TOP;
                }

                manager.uiHandler.post(new AddViewTask(manager));
            }
        } else {
            manager.hideOverlay();
        }

        BoostOverlay.loadMode();

        if (BoostOverlay.isManual()) {
            return; // ignore if the boost is manual
        }

        manager.controller.handleAction("BoostOverlay_HIDE");

    }
}
