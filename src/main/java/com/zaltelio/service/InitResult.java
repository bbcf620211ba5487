/*
 * Gson model of the init result, which holds the unique_id value.
 */
package com.zaltelio.service;

import com.google.gson.annotations.SerializedName;

class InitResult {
    @SerializedName("unique_id")
    public String mUniqueId;
}
