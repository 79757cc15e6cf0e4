/*
 * Stand-in for the library class that FormatConvertActivity imports under this name: its one called
 * member hands the timer over to RxJava 2's Observable.
 */
package ue3u438u438u30adu30adu30ad.u5186u5186u30adud615;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public final class u5186u5186u30adud615 {

    private u5186u5186u30adud615() {
    }

    public static Observable<Long> intervalRange(long start, long count, long initialDelay, long period, TimeUnit unit) {
        return Observable.intervalRange(start, count, initialDelay, period, unit);
    }
}
