/*
 * Handles a thread's uncaught exception only by passing it to DebugLog.error under a fixed tag, so
 * nothing is written unless the debug-log preference is on.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    private static String tag = "ModuleUncaughtExceptionHandler";
    private Context context = null;

    public UncaughtHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        DebugLog.error(this.context, tag, "UncaughtException", throwable);
    }
}
