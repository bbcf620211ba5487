/*
 * Maps Retrofit's two callbacks onto onSuccess and onError. Transport failures go straight to
 * onError. A response whose body is null, such as a non-2xx reply, becomes a NullPointerException
 * error, so onSuccess never receives null.
 */
package com.zaltelio.service;

import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class ApiCallback<T> implements Callback<T> {
    protected abstract void onSuccess(T result);

    protected abstract void onError(Throwable throwable);

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new NullPointerException("InitResponse body was null"));
        }
    }
}
