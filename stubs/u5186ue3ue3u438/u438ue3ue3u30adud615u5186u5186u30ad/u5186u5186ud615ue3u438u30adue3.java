/* Stands in for androidx.room.RoomDatabase under the name the app's code imports: a Room database with its transaction calls. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad;

import androidx.room.RoomDatabase;

public abstract class u5186u5186ud615ue3u438u30adue3 extends RoomDatabase {

    public void キиキã() {
        beginTransaction();
    }

    public void 형ãã형и형형() {
        setTransactionSuccessful();
    }

    public void ãииキキキ() {
        endTransaction();
    }
}
