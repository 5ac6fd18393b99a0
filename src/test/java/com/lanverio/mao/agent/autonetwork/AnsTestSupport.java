package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.ConnectionManager;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.status.StatusReporter;
import com.lanverio.mao.device.FileLocator;
import com.lanverio.mao.network.NetMonitor;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The ANS engine as AgentManager builds and starts it (AutoNetworkHandler with the agent's
 * ConnectionManager pool and NetMonitor on a second work queue), on Robolectric's Wi-Fi and
 * connectivity shadows, with the stand-in server serving the Wi-Fi probe's download.
 */
public final class AnsTestSupport {

	public final Application app;
	public final WifiManager wifi;
	public final ConnectivityManager cm;
	public TaskScheduler second;
	public NetMonitor net;
	public StatusReporter reporter;
	public ConnectionManager connections;
	public AutoNetworkHandler handler;
	public StandInServer server;
	/** Every message the engine sent to the agent (overlay messages, scores). */
	public final List<AgentContext> updates = Collections.synchronizedList(new ArrayList<AgentContext>());

	public AnsTestSupport() throws Exception {
		AppStoresTestSupport.resetStores();
		app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		wifi.setWifiEnabled(true);
	}

	/** The stand-in with the given probe.json (null: its defaults, a quick download with the cookie). */
	public void serve(File dir, String probeJson) throws Exception {
		server = probeJson == null ? StandInTestSupport.start(dir) : StandInTestSupport.start(dir, "probe.json", probeJson);
	}

	/** Wi-Fi connected to ssid/bssid; this machine's loopback address is the Wi-Fi address. */
	public void connect(String ssid, String bssid, int rssi) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setFrequency(2412);
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		// As the system does, the connectivity state stays sticky for receivers registered later.
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
		app.sendStickyBroadcast(intent);
	}

	/** Wi-Fi drops: connection info cleared and the connectivity broadcast sent. */
	public void disconnect() {
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
		app.sendStickyBroadcast(intent);
	}

	public static ScanResult scanResult(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.frequency = 2437;
		r.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return r;
	}

	/** Builds and starts the engine in AgentManager's order; a listener records what the agent's other parts get. */
	public void start() throws InterruptedException {
		second = new TaskScheduler(ThreadType.WORK, "second");
		second.start();
		reporter = new StatusReporter(new FileLocator(app), second);
		connections = new ConnectionManager(6, 10);
		net = new NetMonitor(app, second);
		handler = new AutoNetworkHandler(app, second, connections, net, reporter);
		reporter.addListener(handler, 1024);
		reporter.addListener(context -> updates.add(context), 2097152 | 16384);
		reporter.start();
		connections.start();
		handler.start();
		net.start();
		settle();
	}

	/** Delivers what waits on the main looper (the sticky connectivity state) and lets the engine's queue run it. */
	public void settle() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			handler.messageQueue.post(done::countDown);
			done.await(5, TimeUnit.SECONDS);
		}
	}

	/** A system broadcast as the agent service hands it on (ServiceComponent.dispatchSystemEvent). */
	public void systemEvent(Intent intent) {
		StatusMessage message = new StatusMessage(MessageType.SYSTEM_EVENT);
		message.setIntent(intent);
		reporter.onUpdate(message, 524288, 1024);
	}

	public void stop() {
		if (handler != null) {
			reporter.stop3();
			handler.stop3();
			connections.stop();
			net.stop3();
			second.stop();
		}
		StandInTestSupport.stop(server);
	}

	/** Lets the clock and the main looper run in 50 ms steps until the condition holds (15 s at most). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (RuntimeException e) {
				// state read while the engine's thread changes it; try again
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	public boolean overlaySent(String message) {
		synchronized (updates) {
			for (AgentContext c : updates) {
				if (c.hasValue(DataKey.OVERLAY_MESSAGE) && message.equals(c.getString(DataKey.OVERLAY_MESSAGE))) {
					return true;
				}
			}
		}
		return false;
	}

	public Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** The posted notification's custom view, applied as the status bar would. */
	public View view(int id) {
		Notification n = notification(id);
		return n == null || n.contentView == null ? null : n.contentView.apply(app, new FrameLayout(app));
	}

	/** Taps a button of the posted notification. */
	public void tap(int id, int button) {
		view(id).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title text the posted notification shows (its custom view applied). */
	public String title(int id) {
		Notification n = notification(id);
		if (n == null || n.contentView == null) {
			return null;
		}
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.title)).getText().toString();
	}
}
