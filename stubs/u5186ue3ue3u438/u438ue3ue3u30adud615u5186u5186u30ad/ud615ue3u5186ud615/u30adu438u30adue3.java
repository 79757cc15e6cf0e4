/* Stands in for androidx.room.util.DBUtil under the name the app's code imports. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad.ud615ue3u5186ud615;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.DBUtil;

import u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad.u5186u5186ud615ue3u438u30adue3;
import u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad.ue3u30adue3ue3ue3ue3u5186ue3ue3;

public final class u30adu438u30adue3 {
    private u30adu438u30adue3() {
    }

    public static CancellationSignal 円円キ형() {
        return DBUtil.createCancellationSignal();
    }

    public static Cursor query(u5186u5186ud615ue3u438u30adue3 db, ue3u30adue3ue3ue3ue3u5186ue3ue3 statement, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(db, statement.query, maybeCopy, signal);
    }
}
