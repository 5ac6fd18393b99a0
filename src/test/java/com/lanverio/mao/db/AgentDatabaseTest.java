package com.lanverio.mao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentDatabaseTest {

	private final UsageDataAccess store = AgentDatabase.getInstance();

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		Context context = RuntimeEnvironment.getApplication();
		store.initialize(context);
		// nothing in the app inserts rows: these stand for rows an earlier version left
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("appusagedata.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues player = new ContentValues();
		player.put("packagename", "com.example.player");
		player.put("cellusage_0", 300L);
		player.put("wifiusage_0", 700L);
		player.put("playedtime_0", 90L);
		player.put("wifiusage_agent_2", 55L);
		db.insert("appusage", null, player);
		ContentValues other = new ContentValues();
		other.put("packagename", "com.example.other");
		other.put("cellusage_0", 100L);
		other.put("wifiusage_0", 300L);
		other.put("bbenabled", 0L);
		db.insert("appusage", null, other);
		db.close();
	}

	@After
	public void tearDown() {
		store.flushChanges();
	}

	@Test
	public void cellAllowedSetForAPackageIsReadBack() {
		assertTrue(store.isCellAllowed("com.example.player"));

		store.setCellAllowed("com.example.player", false);
		assertFalse(store.isCellAllowed("com.example.player"));
		assertTrue(store.isCellAllowed("com.example.other"));

		// as the service's client registration stores it
		AgentPrefs.setPreference("com.example.player", true);
		assertTrue(store.isCellAllowed("com.example.player"));

		// an unknown package gets no row and keeps the default
		store.setCellAllowed("com.example.unknown", false);
		assertTrue(store.isCellAllowed("com.example.unknown"));
	}

	@Test
	public void perPackageAndGlobalReads() {
		// slot 0 is the session column, 1..3 the months
		assertEquals(90L, store.getPlayedTime("com.example.player", 1));
		assertEquals(300L, store.getCellUsage("com.example.player", 1));
		assertEquals(700L, store.getWifiUsage("com.example.player", 1));
		assertEquals(55L, store.getAgentWifiUsage("com.example.player", 3));
		// ids run 1..3 over the three agent columns; 4 is out of range, not a crash
		assertEquals(0L, store.getAgentWifiUsage("com.example.player", 4));
		assertFalse(store.isBbEnabled("com.example.other"));
		assertTrue(store.isBbEnabled(RuntimeEnvironment.getApplication().getPackageName()));
		// global sums of the current month's cell and Wi-Fi use
		assertEquals(400L, store.getPlayedTimeTotal());
		assertEquals(1000L, store.getPolicyChangedTime());
	}

	@Test
	public void readsMatchThePackageNameExactly() {
		// other packages' names, which LIKE would match to com.example.player's row
		assertEquals(0L, store.getCellUsage("com.example_player", 1));
		assertEquals(0L, store.getWifiUsage("COM.EXAMPLE.PLAYER", 1));
	}
}
