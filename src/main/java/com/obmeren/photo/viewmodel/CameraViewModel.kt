/*
 * Exposes photo-file storage operations and several remote recognition requests through LiveData
 * fields for the UI to observe. The insert, delete, update and single-file query calls use
 * viewModelScope.launch, and each replaces its target LiveData with a fresh instance first, so
 * observers must subscribe after making the call. Remote requests go through
 * withContext(Dispatchers.IO), then the result is checked on the calling context, and only an
 * ApiResult.Success writes its data to the matching LiveData. The card-type list is built locally
 * with no repository access.
 */
package com.obmeren.photo.viewmodel

import android.annotation.SuppressLint

import com.badsmm.yybbb.BusinessLicenseResponse
import com.badsmm.yybbb.CarQualityResponse
import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.RedWineResponse
import com.badsmm.yybbb.StretchRestoreResponse
import com.badsmm.yybbb.CardItem
import com.badsmm.yybbb.TranslationResponse
import com.badsmm.yybbb.badef.ApiResult
import com.ys.scan.smooth.vm.base.JSSBaseViewModel

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.data.repository.PhotoRepository
import app.data.file.File

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

/**
 * All storage and network work goes through the injected PhotoRepository, and this class only
 * moves results into LiveData.
 */
class CameraViewModel(private val cameraRepository: PhotoRepository) :
    JSSBaseViewModel() {

    var fileNames = MutableLiveData<List<String>>()

    /**
     * Both queryFileList and queryRange write here, so whichever finishes last decides the list
     * shown.
     */
    var photoBeans = MutableLiveData<List<File>>()
    var cardTypes = MutableLiveData<List<CardItem>>()

    /**
     * Carries the keyEvent passed to the last insert, delete or update, and is set only after the
     * repository call returns.
     */
    var currentKey = MutableLiveData<String>()
    var insertedId = MutableLiveData<Long>()

    var selectedPhoto = MutableLiveData<File>()


    fun insertFile(file: File, keyEvent: String) = launchUI {
        // Fresh instances mean any value from an earlier call is not replayed to a new observer,
        // but an observer still attached to the old object never sees this result.
        currentKey = MutableLiveData()
        insertedId = MutableLiveData()
        viewModelScope.launch {
            val rowId = cameraRepository.insertFile(file)
            currentKey.value = keyEvent
            // The row id returned by the insert is published as insertedId; key is set first, so
            // an observer of currentKey fires before insertedId is filled.
            insertedId.value = rowId
        }
    }

    fun deleteFile(file: File, keyEvent: String) = launchUI {
        // Unlike insertFile, insertedId is left as is here, so it can still hold the row id of an
        // earlier insert.
        currentKey = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.deleteFile(file)
            currentKey.value = keyEvent
        }
    }

    fun updateFile(file: File, keyEvent: String) = launchUI {
        currentKey = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.updateFile(file)
            currentKey.value = keyEvent
        }
    }

    fun queryFileList(name: String? = null) = launchUI {
        viewModelScope.launch {
            photoBeans.value = cameraRepository.queryFileList()
        }
    }

    fun queryRange(start: Int, end: Int) = launchUI {
        // This is assigned inside launchUI directly, without the extra viewModelScope.launch used
        // by queryFileList.
        photoBeans.value = cameraRepository.queryRange(start, end)
    }

    fun queryFile(id: Int) = launchUI {
        // A new LiveData per query keeps a previously selected file from reaching observers of
        // this lookup.
        selectedPhoto = MutableLiveData()
        viewModelScope.launch {
            selectedPhoto.value = cameraRepository.queryFile(id)
        }
    }

    val fileResult = MutableLiveData<StretchRestoreResponse>()

    fun stretchRestore(accessToken: String, body: HashMap<String, String>) = launchUI {
        // The repository call runs on the IO dispatcher, and its ApiResult comes back to
        // launchUI's context before fileResult is set. Any non-Success result leaves fileResult
        // unchanged, and no error is published.
        withContext(Dispatchers.IO) {
            cameraRepository.stretchRestore(accessToken, body)
        }.run {
            if (this is ApiResult.Success) {
                fileResult.value = data
            }
        }

    }

    val redWineResult = MutableLiveData<RedWineResponse>()

    fun redWine(accessToken: String, body: HashMap<String, String>) = launchUI {
        withContext(Dispatchers.IO) {
            cameraRepository.redWine(accessToken, body)
        }.run {
            if (this is ApiResult.Success) {
                redWineResult.value = data
            }
        }

    }


    val carQualityData = MutableLiveData<CarQualityResponse>()
    /**
     * carQuality writes its results to this field.
     */
    val carQualityResponse = MutableLiveData<CarQualityResponse>()

    fun carQuality(accessToken: String, body: HashMap<String, String>) = launchUI {
        withContext(Dispatchers.IO) {
            cameraRepository.carQuality(accessToken, body)
        }.run {
            if (this is ApiResult.Success) {
                carQualityResponse.value = data
            }
        }

    }

    val ocrResult = MutableLiveData<BusinessLicenseResponse>()



    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()

    fun businessLicense(accessToken: String, body: HashMap<String, String>) = launchUI {
        withContext(Dispatchers.IO) {
            cameraRepository.businessLicense(accessToken, body)
        }.run {
            if (this is ApiResult.Success) {
                businessLicenseResult.value = data
            }
        }

    }



    // 存储翻译结果
    val translationResult = MutableLiveData<TranslationResponse>()

    /**
     * Only getTranslation writes this flag, and it only ever sets it to true.
     */
    var loadingFlag=MutableLiveData<Boolean>()

    // 调用翻译接口
    fun getTranslation(accessToken: String,requestBody: HashMap<String, RequestBody>,imagePart:MultipartBody.Part ) = launchUI {
        withContext(Dispatchers.IO) {
            cameraRepository.getTranslation(accessToken,requestBody,imagePart)

        }.run {
            // Success publishes the translation; an ErrorMessage or a failed request (Error) sets
            // loadingFlag to true.
            if (this is ApiResult.Success) {
                translationResult.value = data
            }else{
                loadingFlag.value = true
            }
        }
    }



    val locationResult = MutableLiveData<LocationIdentyResponse>()

    /**
     * This follows the same pattern as stretchRestore: locationResult changes only on Success.
     */
    fun locationIdenty(accessToken: String,body  : HashMap<String, String>) = launchUI {
        withContext(Dispatchers.IO) {
            cameraRepository.locationIdenty(accessToken,body )
        }.run {
            if (this is ApiResult.Success) {
                locationResult.value = data
            }

        }

    }


    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        // The list order here is the order shown. Only the first entry is created with true, so a
        // fresh list starts with that item selected.
        val types = mutableListOf<CardItem>()
        types.add(CardItem("银行卡", true))
        types.add(CardItem("身份证", false))
        types.add(CardItem("户口本", false))
        types.add(CardItem("户口本(双拼)", false))
        types.add(CardItem("护照", false))
        types.add(CardItem("驾驶证", false))
        types.add(CardItem("行驶证", false))
        types.add(CardItem("卡证", false))
        types.add(CardItem("卡证(双拼)", false))

        cardTypes.value = types
    }

}
