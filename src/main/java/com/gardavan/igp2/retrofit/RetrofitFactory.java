/*
 * Holds a single Retrofit instance, created lazily on the first getInstance call and returned on
 * every later call.
 */
package com.gardavan.igp2.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.gardavan.igp2.G;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit of the app, on G.SERVER with Gson; its callbacks run on the main thread. */
public class RetrofitFactory {

    /**
     * Null until the first getInstance call; after that it is never replaced.
     */
    private static Retrofit retrofit;

    public static Retrofit getInstance() {
        // G.SERVER is read only on this first call, so a later change to G.SERVER does not reach
        // the cached instance.
        if (retrofit == null)
            retrofit = new Retrofit.Builder()
                    .baseUrl(G.SERVER)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        return retrofit;
    }
}
