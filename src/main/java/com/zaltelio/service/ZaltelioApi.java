/*
 * Declares the two form-encoded POST requests of the push SDK, both read into SendResponse.
 */
package com.zaltelio.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface ZaltelioApi {

    /**
     * Every argument is sent as a form field; the coordinates go out as doubles, so an unset
     * location is sent as 0.0.
     */
    @FormUrlEncoded
    @POST("report")
    Call<SendResponse> report(@Field("api") String api, @Field("code") String code, @Field("type") String type,
                              @Field("message_id") String messageId, @Field("device_id") String deviceId,
                              @Field("brand") String brand, @Field("os") String os, @Field("latitude") double latitude,
                              @Field("longitude") double longitude, @Field("advertising_id") String advertisingId);

    /**
     * action is sent as a plain integer, and the topics travel together in one string field.
     */
    @FormUrlEncoded
    @POST("topics")
    Call<SendResponse> topics(@Field("unique_id") String uniqueId, @Field("action") int action,
                              @Field("api") String apiKey, @Field("topics") String topics);
}
