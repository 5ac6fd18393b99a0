/*
 * Runs a retrying background fetch of update messages. The constructor builds UpdateMsgTask and
 * starts a work scheduler; start resets retries and queues the task; stop quits the scheduler and
 * clears it, so an instance serves one cycle. parseResponse decrypts the body and, when the JSON
 * code is 200, rebuilds the updates list with one UpdateMsgInfo per result entry and builds one
 * combined text of all entries. UpdateMsgTask then passes that list and text to the listener.
 */
package com.lanverio.mao.service;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.device.AesCipher;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

public final class VersionMsgChecker
{
    /**
     * The identity hash in hex tells instances apart in logs.
     */
    final String logTag = "VersionMsgChecker@" + Integer.toHexString(this.hashCode());

    private Integer code;

    private String pkgName;

    String version;
    String exception;

    Integer versionCode;

    UpdateMsgListener listener;

    NamedRunnable updateTask;
    TaskScheduler worker ;

    /**
     * One list for the instance's lifetime: parseResponse clears and refills it, and this same
     * instance is handed to the listener.
     */
    ArrayList updates;
    Context context;
    String  packageName;
    String  requestUrl;
    String  errorMsg;
    /**
     * Combined text of all entries, built by parseResponse.
     */
    String  resultMessage;
    /**
     * Failed attempts since the last start; UpdateMsgTask gives up at five.
     */
    int     retryCount;
    /**
     * Last HTTP status; a final 404 triggers a debug report.
     */
    int     responseCode;

    public VersionMsgChecker(Context context) {

        updateTask = new UpdateMsgTask(this, "updateMsgChecker");
        worker = new TaskScheduler(ThreadType.WORK, "VersionMsgChecker");
        // The scheduler is started at construction, before start is called.
        worker.start();
        this.context = context;
        this.updates = new ArrayList();
    }

    public final void start(String appVer, Integer verCode) {
        this.versionCode = verCode;
        this.version = appVer;
        this.retryCount = 0;
        this.packageName = context.getPackageName();
        AgentConfig.isDisabledByDefault();

        if (this.worker != null) {
            // Removing first keeps a single pending copy of the task.
            this.worker.remove(this.updateTask);
            this.worker.post(this.updateTask);
        }
    }

    public final void stop() {
        if (this.worker != null) {

            Logger.logDebug("PROJX", this.logTag, "stop");

            this.worker.remove(this.updateTask);
            // After this the null worker blocks further posts from start or retries.
            this.worker.quit();

            this.worker = null;
        }
    }

    boolean parseResponse(InputStreamReader resultInput)
    throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

        StringBuilder outStrBuilder = new StringBuilder();

        BufferedReader reader = new BufferedReader(resultInput, 8192);

        String line    ;
        // Lines are joined without separators, since readLine strips terminators.
        while ((line = reader.readLine()) != null ) {
            outStrBuilder.append(line);
        }

        // Crypto exceptions from decryption propagate to UpdateMsgTask, which records them as a
        // failed attempt.
        String decryptedStr = AesCipher.decrypt(outStrBuilder.toString());

        // Closing here also closes the connection stream; UpdateMsgTask's later close of the same
        // reader has no further effect.
        reader.close();

        JSONArray resultArray;
        StringBuilder versionMessage = new StringBuilder();
        try {
            JSONObject jsonObj = new JSONObject(decryptedStr);

            this.code = (Integer)jsonObj.get("code");
            // The code inside the decrypted body, not only the HTTP status, must be 200 for the
            // entries to be read.
            if (this.code == 200) {
                    resultArray = jsonObj.getJSONArray("result");
                    // Earlier entries are dropped before the list is refilled.
                    this.updates.clear();

                    // Entries are added in array order.
                    for (int i= 0 ; i < resultArray.length(); i++) {

                        JSONObject obj = (JSONObject) resultArray.get(i);
                        if (resultArray != null) {
                            UpdateMsgInfo updateMsgInfo = new UpdateMsgInfo(this);

                            // A missing key makes get throw JSONException, caught below as a false
                            // result.
                            String releaseDate = (String)obj.get("releaseDate");
                            String expireDate = (String)obj.get("expireDate");
                            String version = (String)obj.get("version");
                            Integer versionCode = (Integer)obj.get("versionCode");
                            String updateMsg = (String)obj.get("updateMsg");
                            Logger.logDebug("PROJX", this.logTag, "verMsgCheck = " + ", pkg : " + this.pkgName + ", relDate : " + releaseDate
                                                                + ", expDate : " + expireDate + ", ver : " + version + ", verCode : " + versionCode
                                                                + ", updateMsg :" + updateMsg );

                            updateMsgInfo.releaseDate = releaseDate;
                            updateMsgInfo.expireDate = expireDate;
                            updateMsgInfo.version = version;
                            updateMsgInfo.versionCode = versionCode;
                            updateMsgInfo.updateMessage = updateMsg;

                            // An entry with version 2.1, release date R and message M appends "o
                            // 2.1 (R)" and then "M", each ending in a newline.
                            versionMessage.append("o " + version + " (" + releaseDate + ")\n");
                            versionMessage.append(updateMsg + "\n");

                            this.updates.add(updateMsgInfo);
                        }
                    }

                    // When the result array is empty this becomes an empty string and the list
                    // stays empty.
                    this.resultMessage = versionMessage.toString();
                } else {

                    // If msg is missing, this get throws JSONException, which the catch below also
                    // turns into false.
                    this.errorMsg = (String)jsonObj.get("msg");
                    return false;
                }
        } catch (JSONException eJson) {

            this.exception = eJson.toString();
            Logger.logWarning("PROJX", this.logTag , eJson.toString());
            // False makes UpdateMsgTask count a failed attempt and retry.
            return false;
        }

        // True after any 200 body, even one with zero entries.
        return true;
    }
}
