/*
 * Gson model of the init reply: a status code, a message and a nested result.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

class InitResponse {
    @SerializedName("status")
    public int mStatus;
    @SerializedName("message")
    public String mMessage;
    @SerializedName("result")
    public InitResult mResult;
}
