/*
 * Wraps Android's Base64. Encoding yields a single line, and decoding turns malformed input into
 * the checked CodecException.
 */
package com.zalbezo.gp.utils;

import android.util.Base64;

/**
 * Base64, the encoding of payloads and stored order fields.
 */
public class Codec {
    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that DEFAULT would insert every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) throws CodecException {
        try {
            // DEFAULT decoding accepts input with or without line breaks.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CodecException("bad Base64", e);
        }
    }

    public static byte[] decode(String data) throws CodecException {
        // The string is turned into bytes with the platform charset, which on Android is UTF-8.
        return decode(data.getBytes());
    }
}
