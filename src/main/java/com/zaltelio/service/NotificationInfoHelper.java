/*
 * Typed read access to the string arguments of a notification's open command. Each getter looks up
 * the key, and the numeric and boolean forms parse the string, returning the default when the key
 * is absent or parsing fails. The notification must have an open command with an argument map.
 */
package com.zaltelio.service;

import com.zaltelio.service.data.NotificationInfo;

public class NotificationInfoHelper {
    private NotificationInfo info;

    public NotificationInfoHelper(NotificationInfo info) {
        this.info = info;
    }

    public boolean contains(String key) {
        return info.getOpenCommand().getArguments().containsKey(key);
    }

    public String getString(String key) {
        return info.getOpenCommand().getArguments().get(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (!info.getOpenCommand().getArguments().containsKey(key)) return defaultValue;
        try {
            // Boolean.valueOf never throws; any text other than a case-insensitive true gives
            // false, not the default.
            return Boolean.valueOf(info.getOpenCommand().getArguments().get(key));
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        if (!info.getOpenCommand().getArguments().containsKey(key)) return defaultValue;
        try {
            // A non-numeric or out-of-range value such as 3000000000 throws, which is caught here
            // so the default is returned.
            return Integer.valueOf(info.getOpenCommand().getArguments().get(key));
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        if (!info.getOpenCommand().getArguments().containsKey(key)) return defaultValue;
        try {
            return Long.valueOf(info.getOpenCommand().getArguments().get(key));
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }
}
