/*
 * Static helpers for event reporting and device identification. reportEvent asks Zaltelio.counter
 * for an advertising ID and then posts a report that carries an MD5 check code built from the
 * event fields. If a Stoppable is given, it is stopped when that post finishes. The other helpers
 * check for initialization, read the device ID and format MD5 digests as hex.
 */
package com.zaltelio.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class Helper {

    protected static void logDebug(String message) {
    }

    /**
     * Throws if Zaltelio has not been initialized. Otherwise it returns at once, and the network
     * work happens in the callbacks.
     */
    protected static void reportEvent(final Context context, final String type, final Stoppable stoppable) {
        final Zaltelio zaltelio = Zaltelio.getInstance();

        requireInitialized(zaltelio);

        ZaltelioListener<String> zaltelioListener = new ZaltelioListener<String>() {

            @Override
            public void onSuccess(String result) {
                action(result);
            }

            @Override
            public void onFailure(Exception exception) {
                // If the advertising ID cannot be obtained, the report is still sent, with an
                // empty ID.
                action("");
            }

            private void action(String googleAdvertisingID) {
                // The check code hashes the same type, API key, model, OS and advertising ID sent
                // as separate fields, so changing any argument here means changing it in both
                // places.
                zaltelio.apiProvider.getZaltelioApi()
                        .report(zaltelio.api, getCodeReport(context, type, zaltelio.api, Build.MODEL, "android", googleAdvertisingID), type, FirebaseService.messageID, getDeviceId(context), Build.MODEL, "android", zaltelio.latitude, zaltelio.longitude, googleAdvertisingID)
                        .enqueue(new Callback<SendResponse>() {
                            @Override
                            public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {
                                // The stoppable is stopped whether the post succeeds or fails, so
                                // a waiting service always ends.
                                if (stoppable != null) {
                                    stoppable.stop();
                                }
                            }

                            @Override
                            public void onFailure(Call<SendResponse> call, Throwable t) {
                                if (stoppable != null) {
                                    stoppable.stop();
                                }
                            }
                        });

            }
        };

        zaltelio.counter(context, null, zaltelioListener);
        Helper.logDebug("report action sent: " + type);
    }

    protected static void sendReport(Context context, String type) {
        reportEvent(context, type, null);
    }

    protected static void requireInitialized(Zaltelio zaltelio) {
        if (zaltelio == null) {
            throw new ZaltelioException("You must first initialize Zaltelio in you Application class with com.zaltelio.service.Zaltelio.Builder.");
        }
    }

    public static String getCode(Context context, String api) {
        if (context == null) {
            return null;
        }

        // Returns null for a null context. Otherwise it returns the digest of the device ID
        // followed by the API key.
        return md5(getDeviceId(context) + api);
    }
    public static String getCodeReport(Context context, String reportType, String api,String brand,String os,String token) {
        if (context == null) {
            return null;
        }

        // The fields are joined with no separators, in a fixed order, with a constant suffix, so
        // the order must not change.
        return md5(reportType+api+getDeviceId(context) +brand+os+token+ "YOUR_REPORT_SALT");
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hashes the input's bytes in the platform default charset and returns 32 lowercase hex
     * characters. It returns an empty string if MD5 is unavailable.
     */
    public static String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            byte messageDigestMD5[] = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigestMD5 : messageDigestMD5) {
                String h = Integer.toHexString(0xFF & aMessageDigestMD5);
                // Pads single-digit bytes. For example, byte 10 gives a, which becomes 0a, while
                // byte −1 masks to 255 and gives ff.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
