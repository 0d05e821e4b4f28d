/*
 * Each method forwards to one android.util.Log level: d, i, w or e, with log also at the info
 * level.
 */
package app.printer;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log. Calls without a tag log under "Printer".
 */
public abstract class PrinterLog {

    public static final String TAG = "Printer";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, Throwable error) {
        // getMessage may be null; String.valueOf turns that into the text null, so Log.e still
        // gets a message.
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void log(String tag, String message) {
        Log.i(tag.isEmpty() ? TAG : tag, message);
    }
}
