package com.zaltelio.service;

/**
 * A two-way callback: an operation calls exactly one of these methods, success with its result or
 * failure with the cause.
 */
public interface ZaltelioListener<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
