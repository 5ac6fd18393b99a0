/*
 * Attaches the overlay window when mode is not AUTO and gate.isAvailable(1) holds, marks it
 * attached and reports SHOW. layoutParams must already hold the position set by handleAction.
 */
package com.lanverio.mao.overlay;

import android.util.Log;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

final class OverlayShowTask extends NamedRunnable {
    final BoostOverlay overlay;
    final String message;
    
    OverlayShowTask(BoostOverlay overlay, String message) {
        this.overlay = overlay;
        this.message = message;
    }
    
    @Override
    protected final void execute() {
        try {
            if(BoostOverlay.mode != OverlayMode.AUTO && overlay.gate.isAvailable(1)) {
	        	// A second show while attached only logs a warning in debug builds.
	        	if(!overlay.attached) {
	    			if(AgentConfig.isDebug())
	    				Logger.logDebug("PROJX", overlay.tag, "BoostOverlay show");
	    			
	        		// attached must be true before the surface exists because the render loop only
	        		// runs while it holds. If addView fails, it is reset and the exception is
	        		// rethrown to the outer catch, which logs it.
	        		overlay.attached = true;
	        		overlay.setState(OverlayState.SHOW, true);
	            	try {
	            		overlay.windowManager.addView(overlay, overlay.layoutParams);
	            	} catch(RuntimeException e) {
	            		overlay.attached = false;
	            		throw e;
	            	}
	        		
	        	} else if(AgentConfig.isDebug())
	        		Logger.logWarning("PROJX", overlay.tag, "BoostOverlay is showed but message comming : " + message + " state : " + overlay.state.name());
	        }
        } catch(Exception e) {
        	// Exceptions are swallowed; details are logged only in debug builds.
        	Log.e("BoostOverlay", "BoostOverlay show failed, msg : " + message, e);
        	if(AgentConfig.isDebug())
        		OverlayManager.logInfo("BoostOverlay" + "msg : " + message + ", state : " + overlay.state.name() + "\n" + Log.getStackTraceString(e));
        }
    }
}
