package com.gartatix.mmddd.ppphhh

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.main.TempReader

/**
 * The cooling result's view model: once made, it publishes the temperature reader that the result
 * screen refreshes before it reports the drop.
 */
class CoolingResultViewModel : ViewModel() {

    /**
     * The reader is set when the view model is created, so a new observer receives it at once.
     */
    private val result = MutableLiveData(TempReader.getInstance())

    fun resultLiveData(): LiveData<TempReader> = result
}
