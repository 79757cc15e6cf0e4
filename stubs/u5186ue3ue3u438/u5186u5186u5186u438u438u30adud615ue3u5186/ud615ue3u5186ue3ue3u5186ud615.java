/* Stands in for androidx.lifecycle.MutableLiveData under the name the app's code imports. */
package u5186ue3ue3u438.u5186u5186u5186u438u438u30adud615ue3u5186;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class ud615ue3u5186ue3ue3u5186ud615<T> extends MutableLiveData<T> {

    /** Sets the value on the main thread, posts it from any other. */
    public void キキキキキ형キи(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
