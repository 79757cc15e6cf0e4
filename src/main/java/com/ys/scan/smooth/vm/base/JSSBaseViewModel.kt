package com.ys.scan.smooth.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The view models' base: coroutines that end when the view model is cleared.
 */
open class JSSBaseViewModel : ViewModel() {

    /**
     * Cancelled with viewModelScope when the view model is cleared; the returned Job lets a caller
     * cancel the block sooner.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

    /** Runs the block on the main thread (at once when called there), so it may set LiveData values. */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.Main.immediate, block = block)
}
