/*
 * Carries the outcome of a payment as a Type plus an optional message. Both fields can be changed
 * after construction, and they stay null when a constructor does not set them.
 */
package com.quatetra.sdk;

public class PayResult {

    /**
     * The three outcomes a payment can report.
     */
    public enum Type {
        SUCCESS,
        FAILED,
        CANCEL,
    }

    private Type mType;
    private String mMessage;

    public PayResult() {
    }

    public PayResult(Type type) {
        mType = type;
    }

    public PayResult(Type type, String message) {
        mType = type;
        mMessage = message;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
