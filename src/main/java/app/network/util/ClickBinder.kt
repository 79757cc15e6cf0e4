/*
 * Turns clicks on a view into callbacks, passing only the first click in each two-second window.
 */
package app.network.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {


    fun bindClicks(view: View?, onEvent: DebouncedClickListener) {
        // A null view returns before subscribing, so nothing is registered.
        RxView.clicks(view ?: return)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe {
                    onEvent.onClick()
            }

    }
    interface DebouncedClickListener {
        fun onClick()
    }

}
