package com.lanverio.mao.agent.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.device.FileLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * StatusReporter.onUpdate delivers a status only to the listeners whose
 * registered mask overlaps the status mask, and marks the status with the flags and mask.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBusTest {

	@Test
	public void statusReachesOnlyTheListenersWhoseMaskOverlaps() {
		StatusReporter bus = new StatusReporter(new FileLocator(RuntimeEnvironment.getApplication()),
				new TaskScheduler(ThreadType.WORK, "watchdog"));
		final List<AgentContext> ans = new ArrayList<AgentContext>();
		final List<AgentContext> web = new ArrayList<AgentContext>();
		final List<AgentContext> component = new ArrayList<AgentContext>();
		bus.addListener(ans::add, 1024);
		bus.addListener(web::add, 16384);
		bus.addListener(component::add, 2031679);

		StatusMessage event = new StatusMessage(MessageType.SYSTEM_EVENT);
		bus.onUpdate(event, 524288, 1024);
		assertEquals(1, ans.size());
		assertSame(event, ans.get(0));
		assertTrue(web.isEmpty());
		assertTrue(component.isEmpty());
		assertTrue(event.hasFlag(1024));
		assertEquals(524288, event.getCount());

		StatusMessage stream = new StatusMessage(MessageType.SESSION_STATE);
		bus.onUpdate(stream, 0, 4 | 16384);
		assertEquals(1, ans.size());
		assertEquals(1, web.size());
		assertEquals(1, component.size());
		assertSame(stream, component.get(0));
		assertFalse(stream.hasFlag(1024));
	}
}
