package com.lanverio.mao.ui2.myfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.MyFiActivity;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyFiType;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The MyFi screen on the Wi-Fi network the test gives Robolectric: list, register, remove and the
 * auto-connect switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFiScreenTest {

	private static final String SSID = "HomeNet";
	private static final String BSSID = "02:00:00:00:00:01";

	private Application app;
	private WifiManager wifi;
	private final List<Intent> agentIntents = new ArrayList<Intent>();
	private MyFiActivity activity;

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setIsScanAlwaysAvailable(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The agent service, which the home screen starts, opens the agent stores in this process.
		AgentDatabases.init(app);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				agentIntents.add(intent);
			}
		}, new IntentFilter("X_ANSCONFIG"));
	}

	private void openScreen() {
		activity = Robolectric.buildActivity(MyFiActivity.class).setup().get();
		// The list is rebuilt 700 ms after a connectivity broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(800);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ListView list() {
		ListView lv = (ListView) activity.findViewById(R.id.listView);
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 1920);
		return lv;
	}

	private View row(int position) {
		ListView lv = list();
		assertTrue("row " + position + " missing", position < lv.getChildCount());
		return lv.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private View openRegisterDialog() {
		View row0 = row(0);
		assertEquals(View.VISIBLE, row0.findViewById(R.id.myfiRegiBtn).getVisibility());
		row0.findViewById(R.id.myfiRegiBtn).performClick();
		idle(10);
		DialogFragment dlg = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RegiDialog");
		assertNotNull(dlg);
		return dlg.getDialog().getWindow().getDecorView();
	}

	@Test
	public void registerHomeStoresListsAndTellsAgent() {
		openScreen();
		View row0 = row(0);
		assertEquals(SSID, text(row0, R.id.myfiCurrent2TV));

		View dialog = openRegisterDialog();
		dialog.findViewById(R.id.myfiHomeSelectView).performClick();
		dialog.findViewById(R.id.dialog_button_o).performClick();
		idle(10);

		MyFiEntry stored = MyWifiDatabase.getInstance(app).findByBssid(BSSID);
		assertNotNull(stored);
		assertEquals(SSID, stored.ssid);
		assertEquals(app.getString(R.string.myfi_dialog_home), stored.name);
		assertEquals(MyFiType.MYFI_USER, stored.type);
		// Row 0 now shows the registered network with its label and the remove button.
		row0 = row(0);
		assertEquals(app.getString(R.string.myfi_dialog_home), text(row0, R.id.myfiCurrent1TV));
		assertEquals(View.VISIBLE, row0.findViewById(R.id.myfiRemoveBtn).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.myfiRegiBtn).getVisibility());
		assertEquals(1, agentIntents.size());
	}

	@Test
	public void emptyCustomNameIsRefusedTypedNameIsStored() {
		openScreen();
		View dialog = openRegisterDialog();
		View ok = dialog.findViewById(R.id.dialog_button_o);
		dialog.findViewById(R.id.myfiEtcSelectView).performClick();
		EditText name = (EditText) dialog.findViewById(R.id.myfiNameET);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertFalse(ok.isEnabled());
		name.setText("   ");
		assertFalse(ok.isEnabled());
		assertNull(MyWifiDatabase.getInstance(app).findByBssid(BSSID));

		name.setText("Cafe");
		assertTrue(ok.isEnabled());
		ok.performClick();
		idle(10);
		assertEquals("Cafe", MyWifiDatabase.getInstance(app).findByBssid(BSSID).name);
	}

	@Test
	public void removeAsksThenDeletesCancelKeeps() {
		MyWifiDatabase store = MyWifiDatabase.getInstance(app);
		store.saveRecord(new MyFiEntry("02:00:00:00:00:11", "OfficeNet", "Office", 1000L, MyFiType.MYFI_USER));
		store.saveRecord(new MyFiEntry("02:00:00:00:00:12", "OfficeNet", "Office", 2000L, MyFiType.MYFI_USER));
		store.saveRecord(new MyFiEntry("02:00:00:00:00:21", "StudioNet", "Studio", 3000L, MyFiType.MYFI_USER));
		openScreen();
		assertEquals(3, list().getChildCount());
		// Saved networks can only be removed.
		for (int i = 1; i <= 2; i++) {
			assertEquals(View.VISIBLE, row(i).findViewById(R.id.myfiRemoveBtn).getVisibility());
			assertEquals(View.GONE, row(i).findViewById(R.id.myfiRegiBtn).getVisibility());
		}
		View row1 = row(1);
		assertEquals("OfficeNet", text(row1, R.id.myfiCurrent2TV));

		row1.findViewById(R.id.myfiRemoveBtn).performClick();
		assertEquals(View.VISIBLE, row1.findViewById(R.id.myfiRemoveConfirmView).getVisibility());
		row1.findViewById(R.id.myfiRemoveCancelBtn).performClick();
		assertEquals(View.GONE, row1.findViewById(R.id.myfiRemoveConfirmView).getVisibility());
		assertTrue(store.containsSsid("OfficeNet"));
		assertEquals(0, agentIntents.size());

		row1.findViewById(R.id.myfiRemoveBtn).performClick();
		row1.findViewById(R.id.myfiRemoveConfirmBtn).performClick();
		idle(10);
		assertFalse(store.containsSsid("OfficeNet"));
		assertEquals(2, list().getChildCount());
		assertEquals(1, agentIntents.size());
	}

	private void toggleSwitch() {
		View sw = activity.findViewById(R.id.myfiSw);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		sw.dispatchTouchEvent(down);
		sw.performClick();
		idle(10);
	}

	private static SharedPreferences agentPrefs(Context c) {
		return c.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE);
	}

	@Test
	public void switchOnStoresOptionsAndTellsRunningAgent() {
		ActivityManager.RunningServiceInfo agent = new ActivityManager.RunningServiceInfo();
		agent.service = new ComponentName(app, "com.lanverio.mao.service.AgentX");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(agent));
		openScreen();

		toggleSwitch();
		assertTrue(agentPrefs(app).getBoolean("XC0", false));
		assertTrue(agentPrefs(app).getBoolean("M001", false));
		assertEquals(1, agentIntents.size());
	}

	@Test
	public void switchOnWithoutScanAlwaysAsksFirst() {
		shadowOf(wifi).setIsScanAlwaysAvailable(false);
		openScreen();
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);

		toggleSwitch();
		DialogFragment ask = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("DialogScanAlwaysOff");
		assertNotNull(ask);
		assertFalse(agentPrefs(app).getBoolean("XC0", false));

		ask.getDialog().findViewById(R.id.dialog_button_ok).performClick();
		idle(10);
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE, request.intent.getAction());
		assertEquals(200, request.requestCode & 0xffff);

		// The user allows scanning in the system screen.
		shadowOf(wifi).setIsScanAlwaysAvailable(true);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
		idle(10);
		assertTrue(agentPrefs(app).getBoolean("XC0", false));
		assertTrue(agentPrefs(app).getBoolean("M001", false));
	}
}
