/*
 * Forwards a tag and a message to Android's debug-level log.
 */
package lib.common.base.base.debug;

import android.util.Log;

public final class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
