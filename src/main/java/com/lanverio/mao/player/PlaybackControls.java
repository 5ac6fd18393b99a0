/*
 * Show, hide and the refresh loop all go through a PlayerHandler as codes 3, 1 and 2, which
 * handleMessage acts on, so they take effect in the order sent. A show schedules a hide after its
 * timeout. While the bar is visible, code 2 reschedules itself at each whole second of playback.
 * Both progress bars use a 0 to 1000 scale.
 */
package com.lanverio.mao.player;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanverio.mao.log.DebugReporter;

import java.util.Formatter;
import java.util.Locale;

/**
 * Drives a control bar for a {@link PlayerControl}: shows and hides it,
 * keeps the progress bars and time labels up to date and enables the
 * buttons the player supports.
 */
public final class PlaybackControls  
{
	protected PlayerControl mPlayer;
	protected ViewGroup controlBar;
	protected int pauseIcon;
	protected int playIcon;
	/**
	 * Tracks the bar separately from the view's visibility; hiding needs both to agree.
	 */
	protected boolean visible;
    /**
     * While true, updateProgress returns 0 without touching the views and the refresh loop stops.
     */
    protected boolean dragging;
    protected Formatter formatter;
    /**
     * formatTime empties this before each use, so the Formatter writes one time string at a time.
     */
    protected StringBuilder formatBuilder;
    protected PlayerObserver visibilityListener;
    protected ImageButton playPauseButton;
    protected ImageButton forwardButton;
    protected ImageButton rewindButton;
    protected ProgressBar progressBar;
    protected ProgressBar secondaryProgressBar;
    protected TextView durationView;
    protected TextView currentTimeView;
    protected PlayerHandler handler;
    private String tag;
	private int defaultTimeout;

	/**
	 * The bar and its views (any of the buttons, the second progress bar and the labels may be
	 * null), the play and pause icons, and the timeout showDefault uses.
	 */
	public PlaybackControls(ViewGroup controlBar, ImageButton playPauseButton, ImageButton rewindButton, ImageButton forwardButton,
			ProgressBar progressBar, ProgressBar secondaryProgressBar, TextView currentTimeView, TextView durationView,
			int playIcon, int pauseIcon, int defaultTimeout)
	{
		this.tag = "PlaybackControls@" + Integer.toHexString(hashCode());
		this.controlBar = controlBar;
		this.playPauseButton = playPauseButton;
		this.rewindButton = rewindButton;
		this.forwardButton = forwardButton;
		this.progressBar = progressBar;
		this.secondaryProgressBar = secondaryProgressBar;
		this.currentTimeView = currentTimeView;
		this.durationView = durationView;
		this.playIcon = playIcon;
		this.pauseIcon = pauseIcon;
		this.defaultTimeout = defaultTimeout;
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(formatBuilder, Locale.getDefault());
		this.handler = new PlayerHandler(this);
		if (progressBar != null) {
			// A max of 1000 gives per-mille precision.
			progressBar.setMax(1000);
		}
		if (secondaryProgressBar != null) {
			secondaryProgressBar.setMax(1000);
		}
	}
    
    public final void handleMessage(Message msg)
    {
    	try
		{
        int pos;
        switch (msg.what)
        {
            case 1:
                if (controlBar.getVisibility()==View.VISIBLE && visible)
                {
                	// Hiding also drops any pending refresh, ending the loop.
                	handler.removeMessages(2);
                	controlBar.setVisibility(View.GONE);
                    visible=false;
                    if (visibilityListener!=null) {
                    	PlayerObserver observer=visibilityListener;
                    }
                }
                break;

            case 2:
                pos=updateProgress();
                if (!dragging && visible)
                {
                    msg=handler.obtainMessage(2);
                    // Aligns the next refresh to the next whole second of position: at 3400 ms the
                    // delay is 600 ms. With no player, pos is 0, so it waits 1000 ms.
                    handler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;

            case 3:
                // arg1 carries the timeout; 0 or less keeps the bar up until hide.
                int timeout=msg.arg1;
                if (!visible)
                {
                	// Progress and buttons are refreshed before the bar appears, so it doesn't
                	// show stale values.
                	updateProgress();
                	if (playPauseButton!=null) {
                		playPauseButton.requestFocus();
                	}
                    updateButtons();
                    controlBar.setVisibility(View.VISIBLE);
                    
                    visible = true;
                	if (visibilityListener!=null) {
                		PlayerObserver observer=visibilityListener;
                	}
                }
                if (playPauseButton!=null && mPlayer!=null)
                {
                if (mPlayer.isPlaying())
                {
                   playPauseButton.setImageResource(playIcon);
                }
                else
                {
                	playPauseButton.setImageResource(pauseIcon);
                }
                }
               // Dropping pending hides lets each show restart the timeout, and the immediate
               // refresh restarts the progress loop.
               handler.removeMessages(1);
               handler.sendEmptyMessage(2);
                if (timeout>0)
                {
                    msg=handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg, timeout);

                }
                break;
        }
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(tag, e);
		}
    }

	public final void setPlayer(PlayerControl player) 
	{
		this.mPlayer=player;
	}

	public final boolean isShowing()
	{
		return visible;
	}
	public final void showDefault()
	{
		show(defaultTimeout);
	}
	public final void show(int timeout)
	{
		// show(0) keeps the bar up; onPlaybackStopped and onBufferingStart rely on that.
		handler.obtainMessage(3, timeout, 0).sendToTarget();
	}
	public final void hide()
	{
		handler.sendEmptyMessage(1);
	}
	/**
	 * Completion or error: the bar stays up until hide().
	 */
	public final void onPlaybackStopped()
	{
		show(0);
	}
	/**
	 * The bar stays up while the player buffers.
	 */
	public final void onBufferingStart(int percent)
	{
		show(0);
	}
	public final void onBufferingEnd()
	{
		showDefault();
	}
	/**
	 * Position 30000 of 120000 gives 250 on the bar, and 45% buffered gives a secondary value of
	 * 450. An unknown duration (0 or less) leaves the main progress untouched.
	 */
	private int updateProgress()
	{
	    if (mPlayer==null || dragging)
	    {
	        return 0;
	    }
	    int position=mPlayer.getCurrentPosition();
	    int duration=mPlayer.getDuration();
	    if (progressBar!=null)
	    {
	        if (duration>0)
	        {
	            // use long to avoid overflow
	            long ls=1000L * position / duration;
	            // With an int, 1000 times a position past 2,147,483 ms (about 36 minutes) would
	            // overflow.
	            progressBar.setProgress((int) ls);
	            if (secondaryProgressBar!=null)
	            {
	            	secondaryProgressBar.setProgress((int) ls);
	            }
	        }
	        int buffered=mPlayer.getBufferPercentage();
	        
	        progressBar.setSecondaryProgress(buffered * 10);
	        // The secondary bar's buffer mark moves only while below 100%.
	        if (secondaryProgressBar!=null && buffered<100) {
	        	secondaryProgressBar.setSecondaryProgress(buffered * 10);
	        }
	        
	    }
	    if (currentTimeView!=null) {
	    	currentTimeView.setText(formatTime(position));
	    }
	    if (durationView!=null)
	    {
	        // The duration label shows time left: 120000 - 30000 = 90000 ms, shown as 01:30. A
	        // negative result, as with an unknown duration of -1, is shown as 00:00.
	        duration-=position;
	        if (duration<0) duration=0;
	        durationView.setText(formatTime(duration));
	    }
	    return position;
	}
	/**
	 * Only disables; setEnabled calls it after enabling, so unsupported actions stay off.
	 */
	private void updateButtons()
	{
	    if (playPauseButton!=null && mPlayer!=null&& !mPlayer.canPause())
	    {
	        playPauseButton.setEnabled(false);
	    }
	    if (rewindButton!=null && mPlayer!=null&& !mPlayer.canSeekBackward())
	    {
	        rewindButton.setEnabled(false);
	    }
	    if (forwardButton!=null && mPlayer!=null&& !mPlayer.canSeekForward())
	    {
	        forwardButton.setEnabled(false);
	    }
	}
	/**
	 * 3725000 ms is 3725 s and gives 1:02:05; 90500 ms gives 01:30, with fractions of a second
	 * dropped.
	 */
	private String formatTime(int timeMs)
	{
		int totalSeconds=timeMs / 1000;
			
		int seconds=totalSeconds % 60;
		int minutes=(totalSeconds / 60) % 60;
		int hours=totalSeconds / 3600;
		
		formatBuilder.setLength(0);
		return hours>0?formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
	    : formatter.format("%02d:%02d", minutes, seconds).toString();
	}
    
    public final void setEnabled(boolean enabled)
    {
        if (playPauseButton!=null)
        {
        	playPauseButton.setEnabled(enabled);
        }
        if (forwardButton!=null)
        {
        	forwardButton.setEnabled(enabled);
        }
        if (rewindButton!=null)
        {
        	rewindButton.setEnabled(enabled);
        }
        if (progressBar!=null)
        {
        	progressBar.setEnabled(enabled);
        }
        updateButtons();
    }
}
