/* Stands in for androidx.sqlite.db.SupportSQLiteStatement under the name the app's code imports: binds into a real statement. */
package u5186ue3ue3u438.ud615ue3ue3ud615u438ud615ud615.u5186u5186u30adud615;

import androidx.sqlite.db.SupportSQLiteProgram;

public final class u438u5186u438u30adu438u438ud615ud615u5186_2 {
    private final SupportSQLiteProgram statement;

    public u438u5186u438u30adu438u438ud615ud615u5186_2(SupportSQLiteProgram statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }
}
