/* Stands in for androidx.room.EntityInsertionAdapter under the name the app's code imports: runs a real one. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import u5186ue3ue3u438.ud615ue3ue3ud615u438ud615ud615.u5186u5186u30adud615.u438u5186u438u30adu438u438ud615ud615u5186_2;

public abstract class u30adu30adud615u438u30adu5186u30adud615<T> {
    private final EntityInsertionAdapter<T> adapter;

    public u30adu30adud615u438u30adu5186u30adud615(u5186u5186ud615ue3u438u30adue3 database) {
        adapter = new EntityInsertionAdapter<T>(database) {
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

    /** The INSERT statement. */
    public abstract String キã円キ형ã형형();

    /** Inserts the entity and returns its row id. */
    public final Long 円형형ииキ형(T entity) {
        return adapter.insertAndReturnId(entity);
    }
}
