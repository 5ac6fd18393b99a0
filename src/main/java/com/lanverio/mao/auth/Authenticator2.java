package com.lanverio.mao.auth;

import android.content.Context;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;

/**
 * Runs one authenticate pass on its own worker thread. Subclasses fill 'result', and AuthTask
 * retries or reports it.
 */
public abstract class Authenticator2 {

    private final NamedRunnable task = new AuthTask(this);
    final String tag = "Authenticator@" + Integer.toHexString(hashCode());

    protected AuthResult result = null;
    protected Context context = null;
    protected AuthHelper helper = null;
    protected AuthCallback callback = null;
    protected long lastAuthTime;

    protected TaskScheduler worker = new TaskScheduler(ThreadType.WORK, "Authenticator");

    int retryCount;

    public Authenticator2() {
        // Each instance starts its own thread, which runs until quit.
        worker.start();

        result = new AuthResult(this);
    }

    public final void start(Context context, AuthCallback callback, long lastAuthTime) {
        this.context = context;
        this.helper = null;
        this.callback = callback;
        this.lastAuthTime = lastAuthTime;

        // Removing before posting leaves at most one pending task.
        worker.remove(task);
        worker.postDelayed(task, 0L);
    }

    public final void scheduleRetry() {
        // Only retries after start has supplied a context and callback.
        if ((context == null) || (callback == null)) {
            return;
        }

        worker.remove(task);
        worker.postDelayed(task, 3000L);
    }

    abstract void authenticate(Context context);

    public final void cancel() {
        worker.remove(task);
        // Once quit, the worker is not restarted, so this instance cannot run again.
        worker.quit();
    }
}
