/*
 * Handles a MediaPlayer error for an APVideoView. It logs the codes, sets current and target state
 * to ERROR, reports playback stopped, and offers the error to the view's own error listener. When
 * that listener leaves it unhandled and the view is attached, an AlertDialog shows a message
 * chosen from the codes. Closing it by button or cancel runs ErrorDialogClickListener to signal
 * completion.
 */
package com.lanverio.mao.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class ErrorListener implements MediaPlayer.OnErrorListener {	
	final APVideoView videoView;
	ErrorListener(APVideoView videoView) {
		this.videoView = videoView;
	}		
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) 
	{	
		boolean handled = false;
		String message;
		
		Logger.logError("MAOPLAYER", videoView.tag, ".onError(" + mp + "," + what + "," + extra + ")");
		
		try {						
			APVideoView.changeState(videoView, VideoPlayerState.ERROR);
			videoView.setTargetState(VideoPlayerState.ERROR);						
			if (videoView.playbackListener != null) {
				videoView.playbackListener.onPlaybackStopped();
			}						
			
			if (videoView.errorListener != null) {
				handled = videoView.errorListener.onError(mp, what, extra);
			}
			
			// A detached view has a null window token, so no dialog is built for it.
			if ((!handled) && (videoView.getWindowToken() != null)) {				
				if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {					
					message = videoView.context.getString(R.string.text_player_message_error_invalid_progressive_playback);
				} else {	
					if (extra == APVideoView.errorIoCode) {
						message = videoView.context.getString(R.string.text_player_message_error_media_io);
					} else {
						message = videoView.context.getString(R.string.text_player_message_error_unkown);
					}
					
					// Only the progressive-playback case omits the codes; for example, what 1 and
					// extra 5 append " (1,5)".
					message += " (" + what + "," + extra + ")";
				}
				
				final ErrorDialogClickListener dialogClickListener = new ErrorDialogClickListener(this, mp);
				new AlertDialog.Builder(videoView.context)
	            .setTitle(R.string.text_player_message_error_title)
	            .setMessage(message)
	            .setPositiveButton(R.string.text_player_message_error_button,	            		
	                    dialogClickListener) 
	            .setCancelable(true)
	            .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            	@Override
	            	public void onCancel(DialogInterface dialog) {
	            		// Cancelling takes the same completion path as the positive button.
	            		dialogClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	            	}
	            })
	            .show();
			}
			// True on every path, including after a caught throwable, so MediaPlayer never falls
			// back to its own OnCompletionListener for this error.
			return true;
		} catch (Throwable e) {
			DebugReporter.reportErrorDefault(videoView.tag, e);
		}
		return true;
	}
}
