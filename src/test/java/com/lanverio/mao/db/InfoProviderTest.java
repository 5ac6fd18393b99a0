package com.lanverio.mao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
	}

	@Test
	public void queryAnswersTheAgentFlagsStoredInItsPrefs() {
		Context context = RuntimeEnvironment.getApplication();
		InfoDBProvider provider = Robolectric.setupContentProvider(InfoDBProvider.class,
				"com.lanverio.mao.agent.contentprovider");
		assertTrue(provider.onCreate());
		AppPreferences.putBoolean(context, "B026", false);
		AppPreferences.putInt(context, "P001", 8123);
		AppPreferences.putBoolean(context, "A008", true);
		AppPreferences.putBoolean(context, "B024", true);
		AppPreferences.putBoolean(context, "B038", true);
		AppPreferences.putBoolean(context, "B044", false);

		Cursor cursor = context.getContentResolver().query(InfoDBProvider.CONTENT_URI, null, null, null, null);

		assertNotNull(cursor);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("enabled")));
		assertEquals(8123, cursor.getInt(cursor.getColumnIndexOrThrow("port")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("redirect")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("agreed")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("stream_open")));
		assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("policychanged")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("commercial")));
		assertEquals(BbPolicy.getMode() != BbMode.NONE ? 1 : 0, cursor.getInt(cursor.getColumnIndexOrThrow("bbsupported")));
		assertEquals("", cursor.getString(cursor.getColumnIndexOrThrow("release_type")));
		cursor.close();
	}
}
