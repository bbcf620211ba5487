package com.gardavan.igp2.retrofit;

import com.gardavan.igp2.G;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit of the app, on G.SERVER with Gson. */
public class RetrofitFactory {

    private static Retrofit retrofit;

    public static Retrofit getInstance() {
        if (retrofit == null)
            retrofit = new Retrofit.Builder()
                    .baseUrl(G.SERVER)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        return retrofit;
    }
}
