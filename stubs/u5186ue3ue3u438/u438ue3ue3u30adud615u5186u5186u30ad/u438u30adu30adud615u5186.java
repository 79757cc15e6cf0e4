/* Stands in for androidx.room.CoroutinesRoom under the name the app's code imports: runs the call through it. */
package u5186ue3ue3u438.u438ue3ue3u30adud615u5186u5186u30ad;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class u438u30adu30adud615u5186 {
    private u438u30adu30adud615u5186() {
    }

    public static <R> Object 형円キキキã(u5186u5186ud615ue3u438u30adue3 db, boolean inTransaction, Callable<R> callable, Continuation<? super R> continuation) {
        return CoroutinesRoom.execute(db, inTransaction, callable, continuation);
    }

    public static <R> Object 円円キ형(u5186u5186ud615ue3u438u30adue3 db, boolean inTransaction, CancellationSignal signal, Callable<R> callable, Continuation<? super R> continuation) {
        return CoroutinesRoom.execute(db, inTransaction, signal, callable, continuation);
    }
}
