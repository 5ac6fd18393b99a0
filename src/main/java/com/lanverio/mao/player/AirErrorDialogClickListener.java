/*
 * Closes out the error dialog built by AirErrorListener by handing the failed MediaPlayer to the
 * view's completion listener, if set. The button choice is ignored.
 */
package com.lanverio.mao.player;

import android.content.DialogInterface;
import android.media.MediaPlayer;

final class AirErrorDialogClickListener implements DialogInterface.OnClickListener {
	final MediaPlayer player;
	final AirErrorListener owner;
	
	AirErrorDialogClickListener(AirErrorListener errorListener, MediaPlayer player) {
		this.owner = errorListener;
		this.player = player;
	}
	
	public final void onClick(DialogInterface dialogInterface, int choice) {
		if (this.owner.videoView.completionListener != null) {
			owner.videoView.completionListener.onCompletion(player);
		}
	}
}
