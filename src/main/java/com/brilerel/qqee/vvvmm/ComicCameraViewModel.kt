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

class ComicCameraViewModel(private val photoRepository: PhotoRepository) : JSSBaseViewModel() {
    val funcationList = MutableLiveData<List<String>>()
    val fileResult = MutableLiveData<Any?>()
    val cameraRepository get() = photoRepository
    val repository get() = photoRepository
    val currentKey = MutableLiveData<String>()
    val insertResult = MutableLiveData<Long>()
    val photoBeans = MutableLiveData<List<File>>()

    /** The camera's tabs, one per content type from 0. */
    val tabs get() = funcationList

    /** The card types of the card scan. */
    val cardTypes = MutableLiveData<List<CardItem>>()

    fun setContentType(isagin: Int, contentType: Int) = FuncationDataLoader(isagin, contentType)()

    fun loadCardTypes() {
        cardTypes.value = listOf("银行卡", "身份证", "户口本", "户口本(双拼)", "护照", "驾驶证", "行驶证", "卡证", "卡证(双拼)")
            .mapIndexed { i, type -> CardItem(type, i == 0) }
    }

    /**
     * When isagin is 0, publishes all three entries; otherwise publishes only the entry for
     * contentType 0, 1 or 2, and any other contentType yields an empty list.
     */
    private inner class FuncationDataLoader(val isagin: Int, val contentType: Int) {
        operator fun invoke() {
            var funcations = mutableListOf<String>()

            if (isagin == 0) {
                funcations = mutableListOf("证件扫描", "拍图识字")
                // Inserted at index 0, so the list becomes "", 证件扫描, 拍图识字 and indices match
                // contentType values.
                funcations.add(0, "")
            } else {
                when(contentType){
                   0 -> funcations.add("")
                   1 -> funcations.add("证件扫描")
                   2 -> funcations.add("拍图识字")
                }
            }
            // Always publishes, even an empty list.
            funcationList.setValue(funcations)
        }
    }

    private inner class QueryFileLoader(private val fileId: Int) {
        suspend operator fun invoke() {
            // Publishes the result on fileResult instead of returning it.
            fileResult.setValue(photoRepository.queryFile(fileId))
        }
    }

    private inner class TranslationResultLoader(
        private val accessToken: String,
        private val requestBody: HashMap<String, RequestBody>,
        private val requestImgPart: MultipartBody.Part
    ) {
        /**
         * Returns the result to the caller; nothing is published.
         */
        suspend operator fun invoke(): ApiResult<TranslationResponse> {
            return photoRepository.getTranslation(accessToken, requestBody, requestImgPart)
        }
    }

    private inner class BusinessLicenseLoader(
        private val accessToken: String,
        private val body: HashMap<String, String>
    ) {
        suspend operator fun invoke(): ApiResult<BusinessLicenseResponse> {
            return photoRepository.businessLicense(accessToken, body)
        }
    }
}
