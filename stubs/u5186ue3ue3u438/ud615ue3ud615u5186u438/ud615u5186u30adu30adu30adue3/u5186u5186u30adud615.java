/*
 * Stand-in for the AndroidX core class that PhotoAlbumActivity calls under this name: its one
 * called member hands the permission check to androidx.core's ContextCompat.
 */
package u5186ue3ue3u438.ud615ue3ud615u5186u438.ud615u5186u30adu30adu30adue3;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class u5186u5186u30adud615 {

    private u5186u5186u30adud615() {
    }

    public static int 円円キ형(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
