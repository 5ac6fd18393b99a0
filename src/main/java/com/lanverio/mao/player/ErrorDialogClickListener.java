/*
 * Runs when the error dialog built by ErrorListener is dismissed by button or cancel, passing the
 * failed MediaPlayer to the APVideoView's completion listener if one is set.
 */
package com.lanverio.mao.player;

import android.content.DialogInterface;
import android.media.MediaPlayer;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	final MediaPlayer player;
	final ErrorListener owner;
	
	ErrorDialogClickListener(ErrorListener errorListener, MediaPlayer player) {
		this.owner = errorListener;
		this.player = player;
	}
	
	public final void onClick(DialogInterface dialogInterface, int choice) {
		if (owner.videoView.completionListener != null) {
			owner.videoView.completionListener.onCompletion(player);
		}
	}
}
