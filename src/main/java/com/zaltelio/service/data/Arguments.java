/*
 * Flattens a string-to-string map into a Parcel as a count, then alternating key and value
 * strings, and rebuilds it from that layout.
 */
package com.zaltelio.service.data;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class Arguments extends HashMap<String, String> {

    public Arguments() {

    }

    /**
     * Reads the count first, then each key before its value, matching writeToParcel's order
     * exactly.
     */
    public Arguments(Parcel in) {
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            final String key = in.readString();
            final String value = in.readString();
            put(key, value);
        }
    }

    public void writeToParcel(Parcel dest) {
        dest.writeInt(size());
        for (Map.Entry<String, String> entry : entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
