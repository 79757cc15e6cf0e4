package com.brilerel.qqee.vvvmm

import app.remote.wine.api.BaseFragment as FeedbackRepository
import com.badsmm.yybbb.BeanSupplier
import com.badsmm.yybbb.badef.ApiResult as FeedbackResult
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import u5186ue3ue3u438.u5186u5186u5186u438u438u30adud615ue3u5186.ud615ue3u5186ue3ue3u5186ud615

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : JSSBaseViewModel() {
    val feedbackLiveData = ud615ue3u5186ue3ue3u5186ud615<String>()

    /**
     * Returns the Job so callers can cancel the fetch.
     */
    fun getFeedback(beanSup: BeanSupplier): Job = launch {
        // The repository call runs on the IO dispatcher. The result is handled back in the launch
        // context.
        when (val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(beanSup)
        }) {
            is FeedbackResult.Success -> feedbackLiveData.キキキキキ형キи(result.data)
            else -> {}
        }
    }
}
