package com.lanverio.mao.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.status.StatusReporter;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport;
import com.lanverio.mao.service.AgentX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the real agent (AgentX, whose AgentManager builds the OverlayManager), sends it X_OVERLAY
 * status messages as the agent's components do, and shows the windows it has added.
 */
final class OverlayTestSupport {

	private OverlayTestSupport() {
	}

	/** Wi-Fi reported connected by the connectivity shadow, so the network gate allows type 1. */
	static Application reset() throws Exception {
		Application app = ProxyTestSupport.reset();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
		return app;
	}

	static ServiceController<AgentX> start() throws Exception {
		return ProxyTestSupport.start(null);
	}

	/** An X_OVERLAY message on the agent's status bus, as WifiProxyController sends it. */
	static void send(ServiceController<AgentX> service, String action) {
		StatusMessage msg = new StatusMessage(MessageType.X_OVERLAY);
		msg.putString(DataKey.OVERLAY_MESSAGE, action);
		service.get().getAgent().getSession().onUpdate(msg, 0, 2097152);
	}

	/** The X_OVERLAY_CALLBACK values the overlays report to the agent's web part. */
	static List<Integer> callbacks(ServiceController<AgentX> service) {
		List<Integer> heard = new CopyOnWriteArrayList<>();
		((StatusReporter) service.get().getAgent().getSession()).addListener((AgentContext m) -> {
			if (m.getType() == MessageType.X_OVERLAY_CALLBACK) {
				heard.add(m.getInt(DataKey.X_OVERLAY_CALLBACK_MESSAGE, -1));
			}
		}, 16384);
		return heard;
	}

	/** A settings toggle as the notification settings screen sends it. */
	static void toggle(Context context, String extra, boolean on) {
		Intent intent = new Intent("ACTION_X_OVERLAY");
		intent.putExtra(extra, on);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	static List<View> windows(ServiceController<AgentX> service) {
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				service.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	static <T extends View> T window(ServiceController<AgentX> service, Class<T> type) {
		for (View v : windows(service)) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}
}
