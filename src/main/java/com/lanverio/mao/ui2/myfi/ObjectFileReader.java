/*
 * Reads one Java-serialized object from an app-private file opened with Context.openFileInput and
 * returns it, or null when the file is missing, the stream is corrupt, reading fails or the class
 * is unknown. A NullPointerException is reported through DebugReporter and also yields null, while
 * other runtime exceptions propagate. Callers cast the result themselves.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * 파일 읽기 util class
 *
 */
public final class ObjectFileReader {

    /**
     * 파일을 읽어 오브젝트로 반환
     *
     * @param context context
     * @param filename 파일명
     * @return object
     */
    public static Object read(Context context, String filename) {
        Object object = null;
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;

        try {
            fileIn = context.openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();
        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (NullPointerException e) {
            DebugReporter.reportErrorDefault("ObjectPreference: context=" + context
                    + " filename=" + filename + " objectIn=" + objectIn
                    + " object=" + object, e);
        } catch (StreamCorruptedException e) {
            // Do nothing
        } catch (IOException e) {
            // Do nothing
        } catch (ClassNotFoundException e) {
            // Do nothing
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream under it, so fileIn is
            // closed directly only when the ObjectInputStream constructor failed.
            try {
                if (objectIn != null) {
                    objectIn.close();
                } else if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                Logger.logErrorTrace("PROJX", "ObjectPreference", e);
            }
        }

        return object;
    }

}
