/*
 * Sends feedback to the remote data source on the IO dispatcher and posts the returned string to
 * feedbackLiveData, but only when the result is a success.
 */
package com.brilerel.qqee.vvvmm

import app.remote.wine.api.RemoteDataSource
import com.badsmm.yybbb.FeedbackRequest
import com.badsmm.yybbb.badef.ApiResult
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import androidx.lifecycle.MutableLiveData

class FeedbackViewModel(private val feedbackRepository: RemoteDataSource) : JSSBaseViewModel() {
    /**
     * Only set by submitFeedback on success, so observers see nothing for failed submissions.
     */
    val feedbackLiveData = MutableLiveData<String>()

    /**
     * Returns the Job from launch so callers can cancel or join one submission.
     */
    fun submitFeedback(request: FeedbackRequest): Job = launch {
        // Only the network call runs on the IO dispatcher; the when branches run after withContext
        // returns to the calling context.
        when (val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(request)
        }) {
            is ApiResult.Success -> feedbackLiveData.value = result.data
            else -> {}
        }
    }
}
