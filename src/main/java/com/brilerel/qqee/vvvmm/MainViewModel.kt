package com.brilerel.qqee.vvvmm

import app.data.repository.MainRepository
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import u5186ue3ue3u438.u5186u5186u5186u438u438u30adud615ue3u5186.ud615ue3u5186ue3ue3u5186ud615

/**
 * mainRepository is a plain constructor parameter, not a property, so it is reachable only during
 * construction.
 */
class MainViewModel(mainRepository: MainRepository) : JSSBaseViewModel() {
    private val infoLiveData = ud615ue3u5186ue3ue3u5186ud615<Any>()
    private val dataLiveData = ud615ue3u5186ue3ue3u5186ud615<Any>()
    /**
     * Map values are nullable, so observers must handle null entries.
     */
    private val mapLiveData = ud615ue3u5186ue3ue3u5186ud615<Map<String,Any?>>()
    private val listLiveData = ud615ue3u5186ue3ue3u5186ud615<List<Any>>()
    private val textLiveData = ud615ue3u5186ue3ue3u5186ud615<String>()
}
