/*
 * Stand-in: the result of one permission request of the permission library that PhotoAlbumActivity
 * uses under this package (granted, and whether the rationale should be shown).
 */
package u5186u30adu5186ue3u438u438u5186.ud615u5186u438u438u30adud615.u5186u5186u30adud615;

public final class u5186u5186u30adud615 {
    public final String name;
    public final boolean 형円キキキã;
    public final boolean キиキã;

    public u5186u5186u30adud615(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.형円キキキã = granted;
        this.キиキã = shouldShowRationale;
    }
}
