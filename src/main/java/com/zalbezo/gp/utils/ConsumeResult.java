package com.zalbezo.gp.utils;

/**
 * Outcome of an in-app billing call: Play's response code (0 is success, the helper's own
 * errors are negative) and a message.
 */
public class ConsumeResult {
    int mResponse;
    String mMessage;

    public ConsumeResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == 0; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
