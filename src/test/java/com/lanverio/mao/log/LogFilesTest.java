package com.lanverio.mao.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lanverio.mao.log.LogBuildTestSupport.read;
import static com.lanverio.mao.log.LogBuildTestSupport.setLogBuild;
import static com.lanverio.mao.log.LogBuildTestSupport.waitFor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

	private Context context;
	private File dir;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		dir = context.getExternalFilesDir(null);
	}

	@After
	public void tearDown() throws Exception {
		LogBuildTestSupport.stopLogger();
	}

	@Test
	public void debugLogBuildWritesTheLogsAndKeepsTheLastRunAsBak() throws Exception {
		setLogBuild(true);
		Logger.start(context);
		Logger.logDebug("PROJX", "LogFilesTest", "first-line");
		Logger.emitInfo(LogTarget.SERVICE, "PROJX", "LogFilesTest", "service-line");
		Logger.emitWarning(LogTarget.DNLD, "PROJX", "LogFilesTest", "download-line");

		File debug = new File(dir, "mao_debug.txt");
		Calendar today = Calendar.getInstance();
		File service = new File(dir, "mao_service_" + (today.get(Calendar.MONTH) + 1) + "_" + today.get(Calendar.DAY_OF_MONTH) + ".txt");
		waitFor(debug, "PROJX D [");
		waitFor(debug, "LogFilesTest first-line");
		waitFor(service, "PROJX I ");
		waitFor(service, "service-line");
		waitFor(new File(dir, "mao_dnld.txt"), "download-line");
		assertTrue(new File(dir, "mao_x.txt").exists());
		assertTrue(new File(dir, "mao_ans_" + (today.get(Calendar.MONTH) + 1) + "_" + today.get(Calendar.DAY_OF_MONTH) + ".txt").exists());

		// the day has passed: the next line reopens every file, the run's debug log becoming .bak
		Logger.rollTimeMillis = 1L;
		Logger.logDebug("PROJX", "LogFilesTest", "second-line");
		Logger.emitInfo(LogTarget.SERVICE, "PROJX", "LogFilesTest", "service-again");

		waitFor(debug, "second-line");
		waitFor(service, "service-again");
		assertFalse(read(debug).contains("first-line"));
		assertTrue(read(new File(dir, "mao_debug.txt.bak")).contains("first-line"));
		assertTrue(read(service).contains("service-line"));
	}

	@Test
	public void shippedBuildWritesNoLogFile() throws Exception {
		Logger.start(context);
		Logger.logDebug("PROJX", "LogFilesTest", "silent");
		Logger.logError("PROJX", "LogFilesTest", "silent");

		assertFalse(Logger.enabled);
		String[] files = dir.list();
		assertEquals(0, files == null ? 0 : files.length);
	}
}
