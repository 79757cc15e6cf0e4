/*
 * Stand-in for the view-model lookup that FormatConvertActivity imports under this package: it
 * hands the call to Koin 2's activity extension.
 */
package u438u438ud615u30adud615u30adu5186u438.ud615u5186u30adu30adu30adue3.ud615u5186u30adu30adu30adue3.u5186u5186u30adud615.u30adue3u5186u30adud615ue3ud615ud615.u5186u5186u30adud615

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

inline fun <reified T : ViewModel> ComponentActivity.getViewModel(): T = koinViewModel<T>()
