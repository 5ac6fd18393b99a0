package com.lanverio.app.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 메인 쓰레드 또는 자체 작업 쓰레드에서 NamedRunnable과 메시지를 예약하고 실행하는 큐.
 * MAIN 유형은 메인 Looper의 핸들러를, WORK 유형은 start()에서 만드는 HandlerThread의 핸들러를 사용한다.
 * 메시지는 MessageHandlerCallback을 거쳐 callback, 그 다음 handleMessage로 전달되며 MessageProfiler가 측정한다.
 *
 * @see ThreadType
 */
public class TaskScheduler
{
	final String tag = "TaskScheduler@" + Integer.toHexString(hashCode());

	private final ThreadType type;
	private final String name;

	/** 메시지를 먼저 받는 콜백; false를 돌려주면 handleMessage로 넘어간다 */
	Handler.Callback callback;

	final MessageProfiler profiler = new MessageProfiler(this, (byte) 0);

	/** start()부터 stop()까지 true; false인 동안 도착한 메시지는 버려진다 */
	volatile boolean enabled;

	private final MessageHandlerCallback dispatcher = new MessageHandlerCallback(this);
	private volatile Handler handler;
	private HandlerThread thread;

	public TaskScheduler(ThreadType type, String name)
	{
		this(type, name, null);
	}

	public TaskScheduler(ThreadType type, String name, Handler.Callback callback)
	{
		this.type = type;
		this.name = (name != null) ? name : "TaskScheduler";
		this.callback = callback;
	}

	public final String getName()
	{
		return name;
	}

	public final void setCallback(Handler.Callback callback)
	{
		this.callback = callback;
	}

	/**
	 * 핸들러를 만들고 메시지 처리를 시작한다. 이미 시작된 경우 아무것도 하지 않는다.
	 */
	public synchronized void start()
	{
		if (handler != null) {
			return;
		}
		final Looper looper;
		if (type == ThreadType.WORK) {
			thread = new HandlerThread(name);
			thread.start();
			looper = thread.getLooper();
		}
		else {
			looper = Looper.getMainLooper();
		}
		profiler.startTime = System.currentTimeMillis();
		enabled = true;
		handler = new Handler(looper, dispatcher);
	}

	/**
	 * 예약된 작업과 메시지를 모두 지우고 처리를 멈춘다. WORK 유형은 쓰레드를 종료한다.
	 */
	public synchronized void stop()
	{
		enabled = false;
		final Handler h = handler;
		handler = null;
		if (h != null) {
			h.removeCallbacksAndMessages(null);
		}
		if (thread != null) {
			thread.quit();
			thread = null;
		}
	}

	public final void quit()
	{
		stop();
	}

	public final boolean isActive()
	{
		return enabled && handler != null;
	}

	/**
	 * 처리 쓰레드의 이름; 시작 전이거나 멈춘 뒤에는 큐의 이름을 돌려준다.
	 */
	public final String threadName()
	{
		final Handler h = handler;
		return (h != null) ? h.getLooper().getThread().getName() : name;
	}

	public final String describeQueue()
	{
		return name + "(" + type + (isActive() ? ")" : ",stopped)") + " " + profiler.describe();
	}

	/**
	 * callback이 처리하지 않은 메시지를 받는다. 알 수 없는 what은 무시한다.
	 */
	protected void handleMessage(Message message)
	{
	}

	private Runnable prepare(Runnable task)
	{
		if (task instanceof NamedRunnable) {
			((NamedRunnable) task).setListener(profiler);
		}
		return task;
	}

	public final boolean post(Runnable task)
	{
		return postDelayed(task, 0L);
	}

	public final boolean schedule(Runnable task)
	{
		return postDelayed(task, 0L);
	}

	public final boolean schedule(Runnable task, long delayMillis)
	{
		return postDelayed(task, delayMillis);
	}

	public final boolean postDelayed(Runnable task, long delayMillis)
	{
		final Handler h = handler;
		if (h == null || task == null) {
			return false;
		}
		return h.postDelayed(prepare(task), delayMillis);
	}

	public final void remove(Runnable task)
	{
		final Handler h = handler;
		if (h != null && task != null) {
			h.removeCallbacks(task);
		}
	}

	public final void cancel(Runnable task)
	{
		remove(task);
	}

	public final void removeTask(Runnable task)
	{
		remove(task);
	}

	/**
	 * 예약된 작업과 메시지를 모두 지운다. 큐는 계속 동작한다.
	 */
	public final void clear()
	{
		final Handler h = handler;
		if (h != null) {
			h.removeCallbacksAndMessages(null);
		}
	}

	public final boolean sendMessage(Message message)
	{
		final Handler h = handler;
		if (h == null) {
			return false;
		}
		profiler.onEnqueue();
		return h.sendMessage(message);
	}

	public final boolean sendMessage(int what)
	{
		return schedule(what, 0, null, 0L);
	}

	public final boolean schedule(int what, long delayMillis)
	{
		return schedule(what, 0, null, delayMillis);
	}

	public final boolean sendMessageDelayed(int what, long delayMillis)
	{
		return schedule(what, 0, null, delayMillis);
	}

	public final boolean schedule(int what, Object obj, long delayMillis)
	{
		return schedule(what, 0, obj, delayMillis);
	}

	public final boolean schedule(int what, int arg1, Object obj, long delayMillis)
	{
		final Handler h = handler;
		if (h == null) {
			return false;
		}
		profiler.onEnqueue();
		return h.sendMessageDelayed(h.obtainMessage(what, arg1, 0, obj), delayMillis);
	}

	public final boolean isScheduled(int what)
	{
		final Handler h = handler;
		return h != null && h.hasMessages(what);
	}

	public final void cancel(int what)
	{
		final Handler h = handler;
		if (h != null) {
			h.removeMessages(what);
		}
	}

	public final void removeMessages(int what)
	{
		cancel(what);
	}
}
