/*
 * Declares a view model built from a MainRepository, with five private LiveData holders for values
 * of different shapes.
 */
package com.brilerel.qqee.vvvmm

import app.data.repository.MainRepository
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import androidx.lifecycle.MutableLiveData

/**
 * mainRepository is a plain constructor parameter, not a property, so only construction-time code
 * can reach it.
 */
class MainViewModel(mainRepository: MainRepository) : JSSBaseViewModel() {
    private val infoLiveData = MutableLiveData<Any>()
    private val dataLiveData = MutableLiveData<Any>()
    /**
     * Keys are strings and the map's values may be null.
     */
    private val mapLiveData = MutableLiveData<Map<String,Any?>>()
    private val listLiveData = MutableLiveData<List<Any>>()
    private val textLiveData = MutableLiveData<String>()
}
