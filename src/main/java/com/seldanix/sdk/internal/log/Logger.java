/*
 * The tag stays at its plain default until initialize runs, then gains a colon and the package
 * name.
 */
package com.seldanix.sdk.internal.log;

import android.content.Context;

/** The SDK's log; it tags its lines with the package of the app it runs in. */
public class Logger {

    static String tag = "SeldaNix";

    public static void initialize(Context context) {
        tag = "SeldaNix:" + context.getPackageName();
    }
}
