/*
 * Models a ladder of cache levels in which previous and next move between instances by using rank
 * as an index into the levels array. A non-navigable level steps up with next and stays put under
 * previous, and a navigable one does the reverse. precedes orders two levels by rank.
 */
package app.core.support.model.cache;

public class CacheLevel {
    public static final CacheLevel LEVEL_0 = new CacheLevel(0, false);
    public static final CacheLevel LEVEL_1 = new CacheLevel(1, true);
    public static final CacheLevel LEVEL_2 = new CacheLevel(2, false);
    public static final CacheLevel LEVEL_3 = new CacheLevel(3, true);
    public static final CacheLevel LEVEL_4 = new CacheLevel(4, false);
    public static final CacheLevel LEVEL_5 = new CacheLevel(5, true);
    public static final CacheLevel LEVEL_6 = new CacheLevel(6, false);
    public static final CacheLevel LEVEL_7 = new CacheLevel(7, true);
    public static final CacheLevel LEVEL_8 = new CacheLevel(8, false);
    public static final CacheLevel LEVEL_9 = new CacheLevel(9, true);
    public static final CacheLevel LEVEL_10 = new CacheLevel(10, false);
    public static final CacheLevel LEVEL_11 = new CacheLevel(10, true);

    public static final CacheLevel[] levels = new CacheLevel[]{
            LEVEL_0,
            LEVEL_1,
            LEVEL_2,
            LEVEL_3,
            LEVEL_4,
            LEVEL_5,
            LEVEL_6,
            LEVEL_7,
            LEVEL_8,
            LEVEL_9,
            LEVEL_10,
            LEVEL_11,
    };

    public final int rank;
    public final boolean navigable;

    public CacheLevel(int rank, boolean navigable) {
        this.rank = rank;
        this.navigable = navigable;
    }

    public CacheLevel previous() {
        if (navigable) {
            // For LEVEL_3, rank 3 gives levels[2], which is LEVEL_2; it is non-navigable and so is
            // returned.
            CacheLevel pre = levels[rank - 1];
            if (!pre.navigable) {
                return pre;
            } else {
                return LEVEL_0;
            }
        }
        return this;
    }

    public boolean precedes(CacheLevel pre) {
        // Equal ranks count only for a non-navigable level or the LEVEL_9 instance itself, so
        // LEVEL_2.precedes(LEVEL_2) is true and LEVEL_3.precedes(LEVEL_3) is false.
        return rank < pre.rank || ((!navigable || LEVEL_9 == this) && rank == pre.rank);
    }

    public CacheLevel next() {
        if (!navigable) {
            // LEVEL_4.next() yields levels[5], which is LEVEL_5.
            return levels[rank + 1];
        }
        return this;
    }
}
