/*
 * Worker task behind VersionMsgChecker: it builds a request from the owner's package name, device
 * language and version code, fetches it over HTTP and hands the body to the owner's parseResponse.
 * It reads and writes the owner's fields directly (requestUrl, responseCode, exception,
 * retryCount, worker), so those fields are the shared state between attempts. On success it
 * reports code 0 with the owner's updates and combined message, then stops the owner. On any
 * failure it reposts itself after one second, and after five failed attempts it reports -1
 * instead.
 */
package com.lanverio.mao.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class UpdateMsgTask extends NamedRunnable {

    final VersionMsgChecker owner;

    UpdateMsgTask(VersionMsgChecker owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    final protected void execute() {
        String language = DeviceInfo.getLanguage();


        Logger.logDebug("PROJX", this.owner.logTag, "Update Msg start");

        boolean isSuccess = false;
        HttpURLConnection connection = null;
        InputStreamReader resultInput = null;
        try {
            // Saved on the owner so the final failure report can include the exact request.
            String requestUrl = "http://config.example/apis/config/update/" + this.owner.packageName + "/" + language + "?ver=" + this.owner.versionCode;
            this.owner.requestUrl = requestUrl;

            URL url = new URL(com.lanverio.mao.device.ServerUrl.of(requestUrl));
            connection = (HttpURLConnection) url.openConnection();
            // Five-second connect and read limits keep a stalled server from holding the worker
            // thread for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.addRequestProperty("User-Agent", this.owner.packageName + "_" + this.owner.versionCode);

            // setFollowRedirects is static, so it applies to every HttpURLConnection in the
            // process, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            connection.connect();
            // Kept on the owner because a final status of 404 triggers a debug report once retries
            // run out.
            this.owner.responseCode = connection.getResponseCode();

            Logger.logWarning("PROJX", this.owner.logTag, "getResponseCode() - " + connection.getResponseCode());

            // Any non-200 status falls through with isSuccess false, which the finally block
            // counts as a failed attempt.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                resultInput = new InputStreamReader(connection.getInputStream());

                // parseResponse returns false when the decrypted body carries a non-200 code or
                // cannot be parsed as JSON; that is also a failed attempt.
                if (this.owner.parseResponse(resultInput)) {

                    if (this.owner.listener != null) {
                        UpdateMsgListener listener = this.owner.listener;
                        String version = this.owner.version;
                        listener.onUpdateMsgResult(0, this.owner.updates, this.owner.resultMessage);
                    }

                    // Stopping quits and clears the owner's worker, so this cycle ends here.
                    this.owner.stop();
                    isSuccess = true;
                }
            }

            // Returning from try still runs the finally block, where isSuccess true skips all
            // retry handling.
            if (isSuccess) {
                return;
            }

        } catch (IOException eIO) {
            // Network errors and any other exception, including crypto errors from decryption, are
            // stored as text on the owner for the failure report.
            Logger.logWarning("PROJX", this.owner.logTag, eIO.toString());
            this.owner.exception = eIO.toString();
        } catch (Exception e) {
            Logger.logWarning("PROJX", this.owner.logTag, e.toString());
            this.owner.exception = e.toString();
         } finally {
            // The reader is closed and the connection dropped whatever the outcome; an error while
            // closing is ignored.
            if (resultInput != null) {
                try {
                    resultInput.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

            // start resets retryCount to 0, so failures one to four repost; the fifth failure
            // makes it 5, fails the < 5 test and ends the cycle.
            if (!isSuccess) {
                this.owner.retryCount += 1;
                if (this.owner.retryCount < 5) {
                    // The package name is read again from the context before each retry.
                    this.owner.packageName = this.owner.context.getPackageName();
                    AgentConfig.isDisabledByDefault();

                    if (this.owner.worker != null) {
                        // Removing before posting keeps at most one pending copy of the task on
                        // the worker.
                        this.owner.worker.remove(this.owner.updateTask);
                        this.owner.worker.postDelayed(this.owner.updateTask, 1000);
                    }
                } else {
                    Logger.logWarning("PROJX", this.owner.logTag, "updateMsg Check Failed!");
                    if (this.owner.listener != null) {
                        UpdateMsgListener listener = this.owner.listener;
                        String version = this.owner.version;
                        // Failure is reported with code -1 and no entries or message.
                        listener.onUpdateMsgResult(-1, null, null);
                    }

                    this.owner.stop();
                    // Only a last recorded status of 404 sends a debug report with the URL,
                    // status, exception text and server error text.
                    if (this.owner.responseCode == 404) {
                        String reportMsg = "updateMsg check failed! reqUrl : " + this.owner.requestUrl + ", responseCode : " + this.owner.responseCode
                                        + ", exception : " + this.owner.exception + ", errorMsg : " + this.owner.errorMsg;
                        DebugReporter.report(reportMsg);
                    }
                }
            }
        }
    }
}
