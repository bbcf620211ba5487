/*
 * Mutable holder for either a result or the Throwable raised instead. Both start null, and nothing
 * here stops both from being set.
 */
package com.zaltelio.service;

public class ApiData<T> {
    private T mData;
    private Throwable mException;

    public ApiData() {
    }

    public T getData() {
        return mData;
    }

    public Throwable getException() {
        return mException;
    }

    public void setData(T data) {
        mData = data;
    }

    public void setException(Throwable exception) {
        mException = exception;
    }
}
