/*
 * Gson maps the JSON keys status and message onto the m-prefixed fields; a missing key leaves 0 or
 * null.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

/** The push service's answer to a report. */
class SendResponse {
    @SerializedName("status")
    public int mStatus;

    @SerializedName("message")
    public String mMessage;
}
