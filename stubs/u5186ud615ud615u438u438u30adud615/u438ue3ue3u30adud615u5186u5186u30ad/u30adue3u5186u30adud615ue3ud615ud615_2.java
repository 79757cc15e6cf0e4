/* Stands in for kotlin.coroutines.Continuation under the name the app's code imports: wraps a real continuation. */
package u5186ud615ud615u438u438u30adud615.u438ue3ue3u30adud615u5186u5186u30ad;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class u30adue3u5186u30adud615ue3ud615ud615_2<T> implements Continuation<T> {
    private final Continuation<T> delegate;

    public u30adue3u5186u30adud615ue3ud615ud615_2(Continuation<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }
}
