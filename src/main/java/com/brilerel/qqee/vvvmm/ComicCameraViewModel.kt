/*
 * Publishes data for a camera screen through LiveData fields that observers read: tab labels built
 * by TabLoader, a fixed list of card types, and the result of a file query. The inner loader
 * classes are invoked like functions and use the outer view model's repository and LiveData.
 * QueryFileLoader writes its result into fileResult, while the translation and business-license
 * loaders return the repository's ApiResult to their caller.
 */
package com.brilerel.qqee.vvvmm

import com.badsmm.yybbb.BusinessLicenseResponse
import com.badsmm.yybbb.TranslationResponse
import com.badsmm.yybbb.badef.ApiResult
import app.data.repository.PhotoRepository
import okhttp3.RequestBody
import okhttp3.MultipartBody
import androidx.lifecycle.MutableLiveData
import app.data.file.File
import com.badsmm.yybbb.CardItem
import com.ys.scan.smooth.vm.base.JSSBaseViewModel

class ComicCameraViewModel(val repository: PhotoRepository) : JSSBaseViewModel() {
    /** The camera's tabs, one per content type from 0. */
    val tabs = MutableLiveData<List<String>>()
    /**
     * Holds whatever repository.queryFile returns for the requested id, typed as nullable Any so
     * any result type fits.
     */
    val fileResult = MutableLiveData<Any?>()
    val currentKey = MutableLiveData<String>()
    val insertResult = MutableLiveData<Long>()
    val photoBeans = MutableLiveData<List<File>>()

    /** The card types of the card scan. */
    val cardTypes = MutableLiveData<List<CardItem>>()

    /**
     * Builds a TabLoader and invokes it at once, so tabs is set on the calling thread;
     * LiveData.setValue requires the main thread.
     */
    fun loadTabs(isAgain: Int, contentType: Int) = TabLoader(isAgain, contentType)()

    fun loadCardTypes() {
        // Each label becomes a CardItem whose second argument is true only at index 0, so of the
        // nine items the first gets true and the other eight get false.
        cardTypes.value = listOf("银行卡", "身份证", "户口本", "户口本(双拼)", "护照", "驾驶证", "行驶证", "卡证", "卡证(双拼)")
            .mapIndexed { i, type -> CardItem(type, i == 0) }
    }

    /**
     * When isAgain is 0, publishes all three entries; otherwise publishes only the entry for
     * contentType 0, 1 or 2, and any other contentType yields an empty list.
     */
    private inner class TabLoader(val isAgain: Int, val contentType: Int) {
        operator fun invoke() {
            var names = mutableListOf<String>()

            if (isAgain == 0) {
                names = mutableListOf("证件扫描", "拍图识字")
                // Inserting the empty label at index 0 puts it ahead of the other two, matching
                // the order of contentType 0, 1 and 2 in the else branch.
                names.add(0, "")
            } else {
                when(contentType){
                   0 -> names.add("")
                   1 -> names.add("证件扫描")
                   2 -> names.add("拍图识字")
                }
            }
            tabs.setValue(names)
        }
    }

    private inner class QueryFileLoader(private val fileId: Int) {
        suspend operator fun invoke() {
            // setValue runs after the suspend query returns, so the coroutine must resume on the
            // main thread.
            fileResult.setValue(repository.queryFile(fileId))
        }
    }

    private inner class TranslationResultLoader(
        private val accessToken: String,
        private val requestBody: HashMap<String, RequestBody>,
        private val requestImgPart: MultipartBody.Part
    ) {
        suspend operator fun invoke(): ApiResult<TranslationResponse> {
            // The repository's ApiResult is returned unchanged, and no LiveData is updated.
            return repository.getTranslation(accessToken, requestBody, requestImgPart)
        }
    }

    private inner class BusinessLicenseLoader(
        private val accessToken: String,
        private val body: HashMap<String, String>
    ) {
        suspend operator fun invoke(): ApiResult<BusinessLicenseResponse> {
            return repository.businessLicense(accessToken, body)
        }
    }
}
