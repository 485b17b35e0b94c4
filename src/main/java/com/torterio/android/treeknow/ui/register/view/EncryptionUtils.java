/*
 * Hashes a password text into the hex form stored for accounts.
 */
package com.torterio.android.treeknow.ui.register.view;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing: the unsalted MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
 */
public class EncryptionUtils {

    public static String getMd5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a signed byte into 0..255, so -1 prints as "ff" rather than a
                // sign-extended value, and %02x pads 10 to "0a", keeping two digits per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
