/*
 * Routes the three SurfaceHolder callbacks for the video surface to static handlers on
 * AirPlayerVideoView, stamping each with System.currentTimeMillis. surfaceChanged passes on only
 * width and height; the pixel format is dropped, and nothing here catches exceptions.
 */
package com.lanverio.mao.player;

import android.view.SurfaceHolder;

final class AirSurfaceCallback implements SurfaceHolder.Callback {
	final AirPlayerVideoView videoView;
	
	AirSurfaceCallback(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int format, int width, int height) {
		AirPlayerVideoView.onSurfaceChanged(videoView, width, height, System.currentTimeMillis());
	}
	
	public final void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		AirPlayerVideoView.onSurfaceCreated(videoView, paramSurfaceHolder, System.currentTimeMillis());
	}
	
	public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		AirPlayerVideoView.onSurfaceDestroyed(videoView, System.currentTimeMillis());
	}
}
