/*
 * Runs a retrying background version check. The constructor creates the check task and starts a
 * dedicated work-thread scheduler; start records the local version, resets the retry count and
 * queues the task; stop removes the task, quits the scheduler and clears the reference.
 * parseResponse reads the whole HTTP body, decrypts it with AesCipher and copies the JSON result
 * fields into package-visible fields that VersionCheckTask reads. Since stop nulls the worker and
 * nothing in this class recreates it, each instance runs at most one check cycle.
 */
package com.lanverio.mao.service;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.device.AesCipher;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

public final class VersionChecker
{
    /**************************************************************************************************
     * Constants
     **************************************************************************************************/
    final String logTag = "VersionChecker@" + Integer.toHexString(this.hashCode());

    /**************************************************************************************************
     * Member Variables
     **************************************************************************************************/
    private Integer code;

    private String releaseDate;
    private String expireDate;
    String  packageName;

    String version;
    String version2;
    String exception;
    String requestUrl;

    Integer versionCode;
    Integer remoteVersionCode;
    /**
     * Starts false and is replaced only when a response parses.
     */
    Boolean forceUpdate;

    VersionCheckListener listener;

    NamedRunnable checkTask;
    TaskScheduler worker ;

    Context context;

    private String packageName2;
    String errorMsg;
    /**
     * Failed attempts since the last start; VersionCheckTask gives up once this reaches five.
     */
    int     retryCount;
    /**
     * Last HTTP status seen; a final 404 triggers a debug report.
     */
    int     responseCode;


    public VersionChecker(Context context) {

        // One task object is reused for every attempt, which lets remove cancel a pending copy
        // before it is posted again.
        checkTask = new VersionCheckTask(this, "VersionChecker");
        worker = new TaskScheduler(ThreadType.WORK, "VersionChecker");
        // The scheduler is started here at construction rather than in start.
        worker.start();
        this.context = context;
        this.forceUpdate  = false;
    }

    public final void start(String appVer, Integer verCode) {
        this.versionCode = verCode;
        this.version = appVer;
        this.retryCount =0;
        // The request path is built from this package name.
        packageName = context.getPackageName();
        AgentConfig.isDisabledByDefault();

        // After stop the worker is null and start does nothing.
        if (this.worker != null) {
            this.worker.remove(this.checkTask);
            this.worker.post(this.checkTask);
        }
    }

    public final void stop() {
        if (this.worker != null) {

            Logger.logDebug("PROJX", this.logTag, "stop");

            // The pending task is removed before quitting, and the null worker then blocks any
            // further posting from start or retries.
            this.worker.remove(this.checkTask);
            this.worker.quit();
            this.worker = null;
        }
    }

    boolean parseResponse(InputStreamReader resultInput)
    throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException{

        StringBuilder outStrBuilder = new StringBuilder();

        BufferedReader reader = new BufferedReader(resultInput, 8192);

        String line    ;
        String decryptedStr;
        try {
            // readLine drops line terminators, so the lines are joined without separators into one
            // string before decryption.
            while ((line = reader.readLine()) != null ) {
                outStrBuilder.append(line);
            }

            // Decryption failures throw the declared crypto exceptions, which VersionCheckTask
            // catches as a failed attempt.
            decryptedStr = AesCipher.decrypt(outStrBuilder.toString());
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader, even when
            // decryption throws.
            reader.close();
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(decryptedStr);


            // get throws JSONException for a missing key; a value of another type throws
            // ClassCastException, which propagates to the task.
            this.code = (Integer)jsonObj.get("code");
                JSONObject versionObj = jsonObj.getJSONObject("result");
                if (versionObj != null) {

                    this.packageName2 =  (String)versionObj.get("packageName");
                    this.releaseDate =  (String)versionObj.get("releaseDate");
                    this.expireDate =  (String)versionObj.get("expireDate");
                    this.version2 =  (String)versionObj.get("version");
                    this.remoteVersionCode =  (Integer)versionObj.get("versionCode");
                    this.forceUpdate =  (Boolean)versionObj.get("forceUpdate");

                    Logger.logDebug("PROJX", this.logTag, "verCheck = " + ", pkg : " + this.packageName2 + ", relDate : " + this.releaseDate
                            + ", expDate : " + this.expireDate + ", ver : " + this.version2 + ", verCode : " + this.remoteVersionCode
                            + ", forceUpdate :" + this.forceUpdate + ", code : " + this.code);
                    // True once all six result fields have been read.
                    return true;
                }
        } catch (JSONException eJson) {
            this.exception = eJson.toString();
            if (jsonObj != null) {
                // The server's msg text is kept only when the top-level object parsed; if msg is
                // absent, this lookup's JSONException propagates.
                errorMsg = (String)jsonObj.get("msg");
            }
        }

        // False makes the task count a failed attempt and retry.
        return false;
    }


}
