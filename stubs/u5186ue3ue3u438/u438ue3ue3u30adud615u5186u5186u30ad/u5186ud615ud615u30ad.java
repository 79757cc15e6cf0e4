/* Stands in for androidx.room.EntityDeletionOrUpdateAdapter under the name the app's code imports: runs a real one. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import u5186ue3ue3u438.ud615ue3ue3ud615u438ud615ud615.u5186u5186u30adud615.u438u5186u438u30adu438u438ud615ud615u5186_2;

public abstract class u5186ud615ud615u30ad<T> {
    private final EntityDeletionOrUpdateAdapter<T> adapter;

    public u5186ud615ud615u30ad(u5186u5186ud615ue3u438u30adue3 database) {
        adapter = new EntityDeletionOrUpdateAdapter<T>(database) {
            @Override
            protected String createQuery() {
                return キã円キ형ã형형();
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, T entity) {
                ãииキキキ(new u438u5186u438u30adu438u438ud615ud615u5186_2(statement), entity);
            }
        };
    }

    /** Binds the entity into the statement. */
    public abstract void ãииキキキ(u438u5186u438u30adu438u438ud615ud615u5186_2 statement, T entity);

    /** The DELETE or UPDATE statement. */
    public abstract String キã円キ형ã형형();

    /** Runs the statement for the entity and returns the number of rows changed. */
    public final int 円형형ииキ형(T entity) {
        return adapter.handle(entity);
    }
}
