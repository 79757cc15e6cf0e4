/* Stands in for androidx.room.RoomSQLiteQuery under the name the app's code imports: wraps a real one. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad;

import androidx.room.RoomSQLiteQuery;

public final class ue3u30adue3ue3ue3ue3u5186ue3ue3 {
    public final RoomSQLiteQuery query;

    private ue3u30adue3ue3ue3ue3u5186ue3ue3(RoomSQLiteQuery query) {
        this.query = query;
    }

    /** Acquires a query for the SQL with the given number of arguments. */
    public static ue3u30adue3ue3ue3ue3u5186ue3ue3 円형형ииキ형(String sql, int argumentCount) {
        return new ue3u30adue3ue3ue3ue3u5186ue3ue3(RoomSQLiteQuery.acquire(sql, argumentCount));
    }

    public void bindLong(int index, long value) {
        query.bindLong(index, value);
    }

    /** Releases the query to Room's pool. */
    public void 형ããã() {
        query.release();
    }
}
