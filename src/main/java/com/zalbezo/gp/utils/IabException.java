package com.zalbezo.gp.utils;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated ConsumeResult (an error).
 * To get the result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    ConsumeResult mResult;



    /**
     * The exception message is taken from the result, and the cause is null.
     */
    public IabException(ConsumeResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new ConsumeResult(response, message));
    }

    public IabException(ConsumeResult r, Exception cause) {
        // r must not be null, because its message is read before mResult is set.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new ConsumeResult(response, message), cause);
    }

    /** Returns the result (error) that this exception signals. */
    public ConsumeResult getResult() { return mResult; }


}
