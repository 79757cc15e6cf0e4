/* Stands in for kotlin.Unit under the name the app's code imports: its one value. */
package u5186ud615ud615u438u438u30adud615;

public final class u5186u5186u5186u438u438u30adud615ue3u5186 {
    public static final u5186u5186u5186u438u438u30adud615ue3u5186 円円キ형 = new u5186u5186u5186u438u438u30adud615ue3u5186();

    private u5186u5186u5186u438u438u30adud615ue3u5186() {
    }
}
