package app.printer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main looper.
 */
public abstract class UiThread {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
