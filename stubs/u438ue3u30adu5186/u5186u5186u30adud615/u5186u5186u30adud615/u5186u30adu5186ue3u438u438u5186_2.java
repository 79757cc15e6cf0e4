/*
 * Luban's compress listener (top.zibin.luban.OnCompressListener, itself a stand-in) under the
 * hidden name that PhotoFileCallback imports: success and error go to the hidden-name methods.
 */
package u438ue3u30adu5186.u5186u5186u30adud615.u5186u5186u30adud615;

import java.io.File;

import top.zibin.luban.OnCompressListener;

public interface u5186u30adu5186ue3u438u438u5186_2 extends OnCompressListener {
    void 형円キキキã(File file);

    void 円円キ형(Throwable e);

    @Override
    default void onSuccess(File file) {
        형円キキキã(file);
    }

    @Override
    default void onError(Throwable e) {
        円円キ형(e);
    }
}
