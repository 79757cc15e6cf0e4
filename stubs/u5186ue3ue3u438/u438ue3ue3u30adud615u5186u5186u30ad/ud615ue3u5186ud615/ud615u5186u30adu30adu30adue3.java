/* Stands in for androidx.room.util.CursorUtil under the name the app's code imports. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad.ud615ue3u5186ud615;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

public final class ud615u5186u30adu30adu30adue3 {
    private ud615u5186u30adu30adu30adue3() {
    }

    public static int 円ããи(Cursor cursor, String column) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }
}
