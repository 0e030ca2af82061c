package com.zalbezo.gp.utils;

/**
 * Thrown when data is not valid Base64.
 */
public class CodecException extends Exception {
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
