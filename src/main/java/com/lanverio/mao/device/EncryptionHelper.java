/*
 * Returns the hex output of AesCipher.encrypt, or an empty string after a debug log if encryption
 * throws.
 */
package com.lanverio.mao.device;

import com.lanverio.mao.log.Logger;

public final class EncryptionHelper {
	
	private static String TAG = "Authentication";
	
	public static String encrypt(String text) {	
		String enc = "";
		
		try {
			enc = AesCipher.encrypt(text);
		} catch(Exception e) {
			Logger.logDebug("PROJX", TAG, "encryption error");
		}
		
		return enc;
	}
	
}
