/*
 * Routes SurfaceHolder creation, change and destruction for the video surface to static handlers
 * on APVideoView, each stamped with the callback time. The change handler gets only width and
 * height, not the format, and nothing here catches exceptions.
 */
package com.lanverio.mao.player;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final APVideoView videoView;	
	SurfaceCallback(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		APVideoView.handleSurfaceChanged(videoView, width, height, System.currentTimeMillis());
	}
	
	public final void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		APVideoView.handleSurfaceCreated(videoView, paramSurfaceHolder, System.currentTimeMillis());
	}
	
	public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		APVideoView.handleSurfaceDestroyed(videoView, System.currentTimeMillis());
	}
}
