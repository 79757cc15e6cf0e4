/*
 * Defines a fixed set of cache modes, each an index with inclusive and strict flags, listed in
 * modes so that modes[i].index equals i.
 */
package app.core.support.model.cache;

public class CacheMode {
    public static final CacheMode MODE_0 = new CacheMode(0, true, false);
    @Deprecated
    public static final CacheMode MODE_1 = new CacheMode(1, true, true);
    public static final CacheMode MODE_2 = new CacheMode(2, false, false);
    /**
     * MODE_3 and MODE_4 carry the same flags as MODE_0 and differ from it only by index.
     */
    public static final CacheMode MODE_3 = new CacheMode(3, true, false);
    public static final CacheMode MODE_4 = new CacheMode(4, true, false);

    public static final CacheMode[] modes = new CacheMode[]{
            MODE_0, MODE_1, MODE_2, MODE_3, MODE_4
    };

    public final int index;
    public final boolean inclusive;
    public final boolean strict;

    public CacheMode(int index, boolean inclusive, boolean strict) {
        this.index = index;
        this.inclusive = inclusive;
        this.strict = strict;
    }
}
