/*
 * Background task, run on AppLimitManager's scheduler, that POSTs the agent's package name and
 * version code as JSON to fetch the app limit list. A stored ETag makes the request conditional. A
 * 200 reply is decrypted and parsed by the manager, a 304 makes the manager reload its stored
 * rows, and either success stamps the fetch time in AgentPrefs. Any other outcome bumps the
 * manager's retryCount and reschedules the task one second later. At the retry limit it clears the
 * fetch time and may report the failure. State is shared through the manager's responseCode,
 * errorMsg and retryCount.
 */
package com.lanverio.mao.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class AppLimitFetchTask extends NamedRunnable {

    final AppLimitManager manager;

    AppLimitFetchTask(final AppLimitManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        final TaskScheduler taskRunner = manager.taskRunner;
        final NamedRunnable fetchTask = manager.fetchTask;
        HttpURLConnection conn = null;
        try {
            Logger.logError("PROJX", manager.tag, "Making app limit list ");
            String serverAddress = "http://cfront.service.example/apis/config/agent/auth";

            URL url = new URL(com.lanverio.mao.device.ServerUrl.of(serverAddress));
            conn = (HttpURLConnection) url.openConnection();
            // Five-second connect and read timeouts; a timeout throws and counts as one failed
            // attempt.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The stored ETag goes out as If-None-Match, letting the server answer 304 when the
            // list is unchanged; a null or empty tag sends an unconditional request.
            String eTag = AgentPrefs.getTextB033();
            if (eTag != null && !"".equals(eTag)) {
                AgentPrefs.setTextB033(eTag);
                conn.setRequestProperty("If-None-Match", eTag);
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            JSONObject paramObj = new JSONObject();
            paramObj.put("agentName", manager.context.getPackageName());
            paramObj.put("versionCode", String.valueOf(AgentConfig.getVersionCode()));

            OutputStream writeStream = conn.getOutputStream();
            try {
                writeStream.write(paramObj.toString().getBytes());
                writeStream.flush();
            } finally {
                writeStream.close();
            }

            // Kept on the manager for the final failure log; if an exception is thrown before this
            // point, the value from the previous attempt remains.
            int resCode = conn.getResponseCode();
            manager.responseCode = resCode;
            if (manager.responseCode == HttpURLConnection.HTTP_OK) {
                String newETag = conn.getHeaderField("eTag");
                if (newETag != null)
                    AgentPrefs.setTextB033(newETag);

                InputStream in = conn.getInputStream();
                boolean parsed;
                try {
                    parsed = manager.parseAppList(in);
                } finally {
                    in.close();
                }
                // A false parse (JSON code other than 200, or malformed JSON) falls through to the
                // retry path like a failed request.
                if (parsed) {
                    AgentPrefs.setTimeB004(System.currentTimeMillis());
                    return;
                }
            } else if (manager.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.logError("PROJX", manager.tag, "not modified ");
                AgentPrefs.setTimeB004(System.currentTimeMillis());
                manager.loadLimits();
                return;
            }
        } catch (Exception e) {
            Logger.logWarning("PROJX", manager.tag, e.toString());
            manager.errorMsg = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // With retryCount starting at 0, failures 1 to 4 reschedule after one second and the fifth
        // gives up. Any pending copy of the task is removed before scheduling.
        manager.retryCount++;
        if (5 > manager.retryCount) {
            taskRunner.remove(fetchTask);
            taskRunner.schedule(fetchTask, 1000); /// 1 sec
        } else {
            // A zero fetch time makes AppLimitManager.getInstance treat the next start as a first
            // run and fetch again.
            AgentPrefs.setTimeB004(0);
            Logger.logError("PROJX", manager.tag, "Making app limit list failed!. errorMsg = " +
                    manager.errorMsg + ", responseCode = " + manager.responseCode);
            // Only HTTP codes of 400 and above are reported, and only while a network is
            // available; a 200 reply that failed to parse is logged but not reported.
            if (HttpURLConnection.HTTP_BAD_REQUEST <= manager.responseCode) {
                boolean available = false;
                Context context = AgentConfig.getAppContext();
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            available = true;
                        }
                    }
                }
                if (available) {
                    DebugReporter.report("Making app limit list failed!. errorMsg = " +
                        manager.errorMsg + ", responseCode = " + manager.responseCode);
                }
            }
        }
    }
}
