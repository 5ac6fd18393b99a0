/*
 * Handles a MediaPlayer error for an AirPlayerVideoView. It logs the codes, moves current and
 * target state to ERROR, tells the controller playback stopped, and offers the error to the view's
 * own error listener. If that listener leaves it unhandled and the view is attached, an
 * AlertDialog explains the failure. Closing it runs AirErrorDialogClickListener, which forwards
 * completion.
 */
package com.lanverio.mao.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class AirErrorListener implements MediaPlayer.OnErrorListener {
	final AirPlayerVideoView videoView;
	
	AirErrorListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final boolean onError(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
		boolean handled = false;
		
		Logger.logError("MAOPLAYER", videoView.tag, ".onError(" + paramMediaPlayer + "," + paramInt1 + "," + paramInt2 + ")");
		
		try {
			AirPlayerVideoView.updateCurrentState(videoView, AirPlayerState.ERROR);
			videoView.setTargetState(AirPlayerState.ERROR);
			
			if (videoView.controller != null) {
				videoView.controller.onPlaybackStopped();
			}
			
			if (videoView.errorListener != null) {
				handled = videoView.errorListener.onError(paramMediaPlayer, paramInt1, paramInt2);
			}
			// A detached view has a null window token, so no dialog is built for it.
			if ((!handled) && (videoView.getWindowToken() != null)) {
				String message;
				
				// 200 is MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK; only this
				// message is shown without the codes.
				if (paramInt1 == 200) {
					message = videoView.context.getString(R.string.text_player_message_error_invalid_progressive_playback);
				} else {
					if (paramInt2 == AirPlayerVideoView.errorIo) {
						message = videoView.context.getString(R.string.text_player_message_error_media_io);
					} else {
						message = videoView.context.getString(R.string.text_player_message_error_unkown);
					}
					// For example, what 1 and extra 5 append " (1,5)" to the chosen text.
					message = message + " (" + paramInt1 + "," + paramInt2 + ")";
				}
				final AirErrorDialogClickListener dialogClickListener = new AirErrorDialogClickListener(this, paramMediaPlayer);
				new AlertDialog.Builder(videoView.context)
				.setTitle(R.string.text_player_message_error_title)
				.setMessage(message)
				.setPositiveButton(R.string.text_player_message_error_button, dialogClickListener)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog takes the same completion path as pressing its
						// button.
						dialogClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				})
				.show();
			}
			// True on every path, including after a caught throwable, so MediaPlayer never calls
			// its own OnCompletionListener for this error.
			return true;
		} catch (Throwable localThrowable) {
			DebugReporter.reportErrorDefault(videoView.tag, localThrowable);
		}
		return true;
	}
}
