/*
 * Retrofit endpoint that returns the instance-ID details of a token, topics included, as raw text.
 */
package com.zaltelio.service;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface FirebaseApi {
    @POST("info/{token}?details=true")
    Call<String> getDetail(@Header("Authorization") String authorization, @Path("token") String uniqueID);
}
