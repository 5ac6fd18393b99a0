/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the fixed iv and a
 * 16-byte key that deriveKey rebuilds on every call. encrypt hands the ciphertext to toHex and
 * returns uppercase hex. decrypt expects that hex form back, so the two methods reverse each
 * other. Text is turned into bytes with the platform default charset in both directions.
 */
package com.lanverio.mao.device;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	
	/**
	 * The same 16 bytes are given to both encrypt and decrypt, which is what lets decrypt reverse
	 * what encrypt produced.
	 */
	public static final byte iv[] = new byte[]{0x11, 0x01, 0x4B, 0x0F, 0x04, 0x05, 0x06, 0x07, 0x20, 0x15, 0x0A, 0x0B, 0x11, 0x0D, 0x0D, 0x05};

	public static String encrypt(String text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] seed = deriveKey();

        byte[] textBytes = text.getBytes();
        SecretKeySpec newKey = new SecretKeySpec(seed, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(iv));

        return toHex(cipher.doFinal(textBytes));
	}
	
	public static String decrypt(String text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		byte[] seed = deriveKey();
		 		 
        // Each two hex characters give one byte, so an odd-length input drops its last character,
        // and a non-hex pair makes Integer.valueOf throw NumberFormatException.
        int len = text.length() / 2;
        byte[] buf = new byte[len];
        
        for (int i = 0; i < len; i++) {
            // For example "FF" parses to 255, and byteValue wraps it to -1.
            buf[i]  = Integer.valueOf( text.substring(i * 2, i * 2 + 2), 16).byteValue();
        }     
        
        SecretKeySpec newKey = new SecretKeySpec(seed, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(iv));

        byte[] clearBytes = cipher.doFinal(buf);
        String decrypted = new String(clearBytes);
		
		return decrypted;
	}
	
	/**
	 * Rearranges the first 16 bytes of the decoded string into the key: target[0..4] comes from
	 * bytes[11..15], target[5..11] from bytes[4..10] and target[12..15] from bytes[0..3]. The
	 * decoded text must therefore be at least 16 bytes long.
	 */
	private static byte[] deriveKey() {
		byte[] target = new byte[16];
		String base = new String(Base64.decode("ZHBkanZtZmZqcm1lb3Frcg==", Base64.DEFAULT));
        byte[] bytes = base.getBytes();
        
        int offset = 11;
        int length = 5;
        for (int k=0;k<length;k++) {
        	target[k] = bytes[k+offset];
        }
        
        offset = 5;
        length = 12;
        for (int k=offset;k<length;k++) {
        	target[k] = bytes[k-1];
        }
        
        offset = 12;
        length = 16;
        for (int k=offset;k<length;k++) {
        	target[k] = bytes[k-12];
        }
        
        return target;
	}
	
	private static String toHex(byte[] buf) {
	    if(buf == null)
	      return "";
	    StringBuffer result = new StringBuffer(2 * buf.length);
	    for(int i = 0; i < buf.length; i++) {
	      appendHex(result, buf[i]);
	    }
	    return result.toString();
	}

	private static final String HEX = "0123456789ABCDEF";
	private static void appendHex(StringBuffer sb, byte b) {
	    // Writes the high nibble, then the low nibble. Masking after the shift keeps negative
	    // bytes in range, so 0xAF (-81) gives "AF".
	    sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
	
}
