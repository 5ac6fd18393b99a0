/*
 * Detaches the overlay: it clears attached first, then resets the state, pending messages, gesture
 * flags and counters, and removes the view last.
 */
package com.lanverio.mao.overlay;

import android.util.Log;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

final class OverlayHideTask extends NamedRunnable {
    final BoostOverlay overlay;
    
    OverlayHideTask(BoostOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    protected final void execute() {
        try {
        	// Runs only once per attach; a repeated hide does nothing.
        	if(overlay.attached) {
	            if(AgentConfig.isDebug())
	            	Logger.logDebug("PROJX", overlay.tag, "overlay hide !!");
	            // Clearing this first makes the render loop exit after its current pass.
	            overlay.attached = false;
	            overlay.setState(OverlayState.HIDE, true);
	            overlay.scheduler.removeMessages(1);  // cancel stats update
	            overlay.scheduler.removeMessages(0);	 // cancel long-press check
	            overlay.moving = false;
	            overlay.longPressed = false;
	            AgentPrefs.setTimeX150(0);
	            AgentPrefs.setTimeX151(0);
	            overlay.downloadText = "0.00 MB";
            	overlay.uploadText = "0.00 MB";
            	overlay.downloadBytes = 0;
           	    overlay.uploadBytes = 0;
	            // If removeView throws, the overlay is already marked detached and reset, and the
	            // exception is logged only in debug builds.
	            overlay.windowManager.removeView(overlay);
            }
        } catch(Exception e) {
        	if(AgentConfig.isDebug())
        		OverlayManager.logInfo("BoostOverlay" + "msg : hide, state : " + overlay.state.name() + "\n" + Log.getStackTraceString(e));
        }
    }
}
