/*
 * The switch stays false until initialize runs, so nothing is echoed before that call.
 */
package com.seldanix.sdk.internal.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Echoes the SDK's log to the console in debuggable builds only. */
public class ConsoleLog {

    static boolean enabled;

    public static void initialize(Context context) {
        // Tests the debuggable bit of the running app's flags; any other flag bits are ignored.
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
