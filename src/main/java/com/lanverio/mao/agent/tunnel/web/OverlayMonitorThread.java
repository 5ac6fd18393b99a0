package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentPrefs;

/**
 * A thread that monitors data usage while a boost is running.
 */
final class OverlayMonitorThread extends NamedRunnable {

    /**
     * Reference to the parent overlay controller
     */
    final OverlayController overlay;

    /**
     * Constructor.
     *
     * @param overlayController the overlay controller instance who's monitor
     *                          task we are.
     */
    OverlayMonitorThread(OverlayController overlayController) {
        this.overlay = overlayController;
    }

    @Override
    protected final void execute() {

        // local copy of download count for last poll
        long lastDownload = 0L;

        // local copy of upload count for last poll
        long lastUpload = 0L;

        /*
		 * While the boost flag is true, we stay in this loop. Updating
		 * our counters.
		 */
        while (overlay.boosting) {

            // An interrupt only cuts the sleep short; polling continues while boosting.
            try {

                // 'upload' comes from getDownloadCount and 'download' from getUploadCount; the
                // limit check below uses the getUploadCount value.
                final long upload = overlay.callback.getDownloadCount();
                final long download = overlay.callback.getUploadCount();


                /*
                 * If the first count has increased, remember it and
				 * store it in the preferences.
				 */
                if (upload > lastDownload) {
                    lastDownload = upload;
                    AgentPrefs.setTimeX150(upload);
                }

				/*
                 * Once the data limit is reached, stop boosting and post
				 * the stop task; otherwise remember and store a new
				 * maximum of the second count.
				 */
                if (overlay.dataLimit <= download) {
                    // With the default limit, 10*1024*1024 = 10,485,760 bytes ends the boost.
                    // Clearing boosting ends this loop after the sleep, and the stop runs on the
                    // scheduler.
                    overlay.boosting = false;
                    overlay.firstDataTime = System.currentTimeMillis();
                    overlay.timer.schedule(new BoostStopTask(this));
                } else if (download > lastUpload) {
                    lastUpload = download;
                    AgentPrefs.setTimeX151(download);
                }

                // Poll interval.
                Thread.sleep(800);

            } catch (InterruptedException e) {
            }
        }

        // clear starting flag again...
        overlay.starting = false;
    }
}
