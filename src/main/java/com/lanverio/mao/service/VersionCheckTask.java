/*
 * Worker task behind VersionChecker: it requests the version record for the owner's package,
 * passing the local version code, and hands the HTTP body to the owner's parseResponse. The parsed
 * remote version code is compared with the local one to report 0 when the local code is at least
 * as high, or 1 when the remote one is higher, and the owner is then stopped. Failures repost the
 * task on the owner's worker after one second until five attempts have failed, then -1 is
 * reported. Counters and diagnostics all live in the owner's fields.
 */
package com.lanverio.mao.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class VersionCheckTask extends NamedRunnable {

    final VersionChecker owner;

    VersionCheckTask(VersionChecker owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    final protected void execute() {


        boolean isSuccess = false;
        HttpURLConnection connection = null;
        try {

            Logger.logWarning("PROJX", this.owner.logTag, "Version Check start");

            // With no version code no request is made, yet isSuccess stays false, so the attempt
            // still counts toward the retry limit.
            if (this.owner.versionCode != null) {
                String requestUrl = "http://config.example/apis/config/versions/" + this.owner.packageName;
                String requestVerCode = "?ver=" + this.owner.versionCode;

                // The full URL, query included, is kept on the owner for the failure report.
                this.owner.requestUrl = requestUrl + requestVerCode;

                URL url = new URL(com.lanverio.mao.device.ServerUrl.of(this.owner.requestUrl));
                connection = (HttpURLConnection) url.openConnection();
                // Five-second connect and read limits bound how long one attempt can block the
                // worker thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.addRequestProperty("User-Agent", this.owner.packageName + "_" + this.owner.versionCode);

                // setFollowRedirects is static and changes the default for all HttpURLConnection
                // instances in the process.
                HttpURLConnection.setFollowRedirects(true);

                connection.connect();
                // Stored so a final 404 can be reported after the last retry.
                this.owner.responseCode = connection.getResponseCode();

                Logger.logWarning("PROJX", this.owner.logTag, "getResponseCode() - " + connection.getResponseCode());


                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // parseResponse wraps this reader in a BufferedReader and closes it, which
                    // also closes this stream.
                    InputStreamReader resultInput = new InputStreamReader(connection.getInputStream());

                    if (this.owner.parseResponse(resultInput)) {

                        // Codes compare numerically: local 12 against remote 12 gives result 0,
                        // local 11 against remote 12 gives 1.
                        int majorVersionInt = this.owner.versionCode.intValue();
                        if (majorVersionInt >= this.owner.remoteVersionCode) {
                            if (this.owner.listener != null) {
                                VersionCheckListener listener = this.owner.listener;
                                String localVersion = this.owner.version;
                                // The remote version name, remote code and force-update flag come
                                // from the parsed response.
                                listener.onVersionCheckResult(0, this.owner.version2, this.owner.remoteVersionCode, this.owner.forceUpdate);
                            }
                        } else if (this.owner.listener != null) {
                            VersionCheckListener listener = this.owner.listener;
                            String localVersion = this.owner.version;
                            listener.onVersionCheckResult(1, this.owner.version2, this.owner.remoteVersionCode, this.owner.forceUpdate);
                        }

                        // Stopping quits and clears the owner's worker, so no retry can follow a
                        // success.
                        this.owner.stop();
                        isSuccess = true;
                    }
                }

            }

            // The finally block still runs after this return, and isSuccess true skips the retry
            // handling there.
            if (isSuccess) {
                return;
            }

        } catch (IOException eIO) {

            Logger.logWarning("PROJX", this.owner.logTag, eIO.toString());
            // Exception text is kept on the owner for a possible 404 report.
            this.owner.exception = eIO.toString();

        } catch (Exception e) {

            Logger.logWarning("PROJX", this.owner.logTag, e.toString());
            this.owner.exception = e.toString();

        } finally {

            if (connection != null) {
                connection.disconnect();
            }

            if (!isSuccess) {
                // start resets retryCount to 0, so failures one to four repost; the fifth makes it
                // 5 and falls to the give-up branch.
                this.owner.retryCount += 1;
                if (this.owner.retryCount < 5) {
                    // The package name is read again from the context before each retry.
                    this.owner.packageName = this.owner.context.getPackageName();
                    AgentConfig.isDisabledByDefault();

                    if (this.owner.worker != null) {
                        // Removing first keeps at most one pending copy of the task on the worker.
                        this.owner.worker.remove(this.owner.checkTask);
                        this.owner.worker.postDelayed(this.owner.checkTask, 1000);
                    }
                } else {
                    Logger.logWarning("PROJX",this.owner.logTag, "Version Check Failed!");
                    if (this.owner.listener != null) {
                        VersionCheckListener listener = this.owner.listener;
                        String localVersion = this.owner.version;
                        // Failure carries no version data but still passes forceUpdate, which is
                        // false unless an earlier parse set it.
                        listener.onVersionCheckResult(-1, null, null, this.owner.forceUpdate);
                    }

                    this.owner.stop();
                    // Only a last status of 404 sends the debug report with URL, status, exception
                    // and server error text.
                    if (this.owner.responseCode == 404) {
                        String reportMsg = "version check failed! reqUrl : " + this.owner.requestUrl + ", responseCode : " + this.owner.responseCode + ", exception : " + this.owner.exception + ", errorMsg : " + this.owner.errorMsg;
                        DebugReporter.report(reportMsg);
                    }
                }
            }
        }
    }
}
