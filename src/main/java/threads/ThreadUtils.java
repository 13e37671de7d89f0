/*
 * Detects the main thread by comparing the calling thread's Looper with the main Looper.
 */
package threads;

import android.os.Looper;

/** Thread checks. */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
