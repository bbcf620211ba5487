/*
 * Declares the two GET requests the app sends, relative to the base URL of the Retrofit that
 * builds it.
 */
package com.gardavan.igp2.retrofit;

import com.gardavan.igp2.retrofit.model.M_GetSearch;
import com.gardavan.igp2.retrofit.model.M_Update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiMethods {

    /**
     * Sends the caller's last update stamp as a query parameter; the body is read into M_Update.
     */
    @GET("getUpdate.php")
    Call<M_Update> getUpdate(@Query("last_update") long lastUpdate);

    /**
     * Every argument goes out as a plain query parameter, so the value passed as secretKey appears
     * in the request URL itself.
     */
    @GET("getPackage.php")
    Call<M_GetSearch> getPackage(@Query("deviceID") String deviceId, @Query("category") String category,
                                 @Query("mode") String mode, @Query("code") String secretKey);
}
