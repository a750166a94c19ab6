package com.zenderex.avengers.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The garbage-record protocol: where the list is fetched and how its keys and record fields are
 * encoded. Root paths go out as the MD5 hex of the lower-cased relative path; package names, and
 * a record's path and package fields, travel as Base64 of their UTF-8 text.
 */
public class StorageCipher {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The list endpoint, named by the system property "garbage.server.url".
     */
    public static String getListUrl() {
        return System.getProperty("garbage.server.url", "http://localhost:8765/list");
    }

    public static String encodePath(String relPath) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(relPath.toLowerCase(Locale.US).getBytes(UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encodeBase64; empty or missing text gives "".
     */
    public static String decodeBase64(String text) {
        return TextUtils.isEmpty(text) ? "" : new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
