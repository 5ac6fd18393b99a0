package com.lanverio.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WatchdogHandlerTest {

	static class Recorder extends WatchdogHandler {
		final List<String> seen = new CopyOnWriteArrayList<String>();
		volatile Looper looper;

		Recorder() {
			super("test-work", null);
		}

		@Override
		protected void onMessage(Message message) {
			looper = Looper.myLooper();
			seen.add("msg" + message.what + "@" + Thread.currentThread().getName());
		}
	}

	static class Task extends NamedRunnable {
		final Recorder owner;
		final CountDownLatch done = new CountDownLatch(1);

		Task(Recorder owner, String name) {
			super(name);
			this.owner = owner;
		}

		@Override
		protected void execute() {
			owner.seen.add(name + "@" + Thread.currentThread().getName());
			done.countDown();
		}
	}

	@Test
	public void messagesAndTasksRunOnTheWorkThreadAndRemovedOnesDoNot() throws Exception {
		Recorder handler = new Recorder();
		handler.start();
		assertTrue(handler.messageQueue.isActive());

		handler.messageQueue.sendMessage(7);
		Task posted = new Task(handler, "posted");
		handler.messageQueue.post(posted);
		assertTrue(posted.done.await(5, TimeUnit.SECONDS));

		Task removed = new Task(handler, "removed");
		Task later = new Task(handler, "later");
		handler.messageQueue.postDelayed(removed, 1000);
		handler.messageQueue.postDelayed(later, 1000);
		handler.messageQueue.removeTask(removed);
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		shadowOf(handler.looper).idle();
		assertTrue(later.done.await(5, TimeUnit.SECONDS));

		assertEquals("[msg7@test-work, APRunnable:posted@test-work, APRunnable:later@test-work]",
				handler.seen.toString());
		assertFalse(removed.done.getCount() == 0);

		handler.stop3();
		assertFalse(handler.messageQueue.isActive());
	}
}
