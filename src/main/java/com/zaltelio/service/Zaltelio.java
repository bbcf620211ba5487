/*
 * Holds the SDK's single configured instance: Builder.build creates it and stores it statically,
 * and getInstance returns whatever was built last, or null before any build. The instance keeps
 * the api key and the ApiProvider for this app's package, along with two coordinates that other
 * classes of the package may set.
 */
package com.zaltelio.service;

import android.content.Context;

/** The push SDK's entry point; the app's Application builds it once with its api key. */
public class Zaltelio {

    private static Zaltelio sInstance;

    /**
     * Looked up by the app's package name once, when the instance is built.
     */
    final ApiProvider apiProvider;
    final String api;
    /**
     * Default to 0.0 until something in this package assigns them; nothing in this class does.
     */
    double latitude;
    double longitude;

    private Zaltelio(Context context, String api) {
        this.api = api;
        this.apiProvider = ApiProvider.getInstance(context.getPackageName());
    }

    public static Zaltelio getInstance() {
        // Returns null until Builder.build has run.
        return sInstance;
    }

    /**
     * Hands the device's advertising id to the listener. No advertising id service is bundled, so
     * it reports that as a failure and the report goes out without one.
     */
    void counter(Context context, String tag, ZaltelioListener<String> listener) {
        // Fails synchronously on the calling thread; tag and context are ignored and onSuccess is
        // never called.
        listener.onFailure(new ZaltelioException("No advertising id service on this device"));
    }

    public static class Builder {
        private final Context context;
        private String api;

        public Builder(Context context) {
            // Keeps the application context, so a builder made in an activity does not hold that
            // activity.
            this.context = context.getApplicationContext();
        }

        public Builder setApiKey(String api) {
            this.api = api;
            return this;
        }

        /**
         * Each call replaces the stored instance, so building twice leaves getInstance returning
         * the second one; an api key that was never set is stored as null.
         */
        public Zaltelio build() {
            sInstance = new Zaltelio(context, api);
            return sInstance;
        }
    }
}
