/*
 * Calls remote recognition, translation and feedback endpoints through a service built by
 * ServiceFactory(1), and wraps each reply in ApiResult. The license, vehicle, stretch, wine and
 * landmark methods return the whole response as Success with no status check. They also run
 * outside withNetworkContext, so any exception from the call reaches the caller. Translation and
 * feedback run inside NetworkUtils.withNetworkContext and check the response code before choosing
 * Success, ErrorMessage or Error. The class keeps no state, and each call builds its own service.
 */
package app.remote.wine.api

import app.data.service.ServiceFactory
import app.network.util.common.DataChecks
import app.network.util.NetworkUtils
import com.badsmm.yybbb.FeedbackRequest
import com.badsmm.yybbb.BusinessLicenseResponse
import com.badsmm.yybbb.CarQualityResponse
import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.RedWineResponse
import com.badsmm.yybbb.StretchRestoreResponse
import com.badsmm.yybbb.TranslationResponse
import com.badsmm.yybbb.badef.ApiResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException
import java.util.HashMap

class RemoteDataSource {

    //营业执照
    suspend fun businessLicense(
        token: String,
        params: HashMap<String, String>
    ): ApiResult<BusinessLicenseResponse> {
        // A new factory and service are created on every call, and the reply is passed on
        // unchecked.
        val baseResp = ServiceFactory(1).create().recognizeBusinessLicense(token, params)
        return ApiResult.Success(baseResp)
    }

    //车辆质量
    suspend fun carQuality(
        token: String,
        params: HashMap<String, String>
    ): ApiResult<CarQualityResponse> {
        val baseResp =
            ServiceFactory(1).create().recognizeVehicleCertificate(token, params)
        return ApiResult.Success(baseResp)
    }

    //拉伸
    suspend fun stretchRestore(token: String, params: HashMap<String, String>): ApiResult<StretchRestoreResponse> {
        val baseResp = ServiceFactory(1).create().restoreImage(token, params)
        return ApiResult.Success(baseResp)
    }

    //翻译
    suspend fun getTranslation(
        token: String,
        params: HashMap<String, RequestBody>,
        image: MultipartBody.Part
    ): ApiResult<TranslationResponse> = NetworkUtils.withNetworkContext {
        // A failed request (e.g. no network) returns Error instead of throwing.
        val baseResp = ServiceFactory(1).create().translateImage(token, params, image)
        // Translation treats code 0 as success, while feedback expects 200.
        if (baseResp.code == 0) {
            // A code of 0 with empty data still gives ErrorMessage, so Success always carries
            // non-empty data.
            if(!DataChecks.isEmptyData(baseResp.data)){
                ApiResult.Success(baseResp.data)
            }else{
                ApiResult.ErrorMessage("failed to translation")
            }
        } else {
            ApiResult.ErrorMessage(baseResp.message)
        }
    }

    //反馈
    suspend fun feedback(bean: FeedbackRequest) : ApiResult<String> {
        return NetworkUtils.withNetworkContext {
            requestFeedback(bean)
        }
    }

    private suspend fun requestFeedback(bean: FeedbackRequest): ApiResult<String>  {
        val baseResp = ServiceFactory(1).create().submitFeedback(bean)
        // A failure becomes Error with an IOException whose text is the fixed prefix followed by
        // the server message.
        return if (baseResp.code == 200) ApiResult.Success(baseResp.data)
        else ApiResult.Error(IOException("Failed to get feedback" + baseResp.message))
    }

    //红酒
    suspend fun redWine(
        token: String,
        params: HashMap<String, String>
    ): ApiResult<RedWineResponse> {
        val baseResp = ServiceFactory(1).create().recognizeRedWine(token, params)
        return ApiResult.Success(baseResp)
    }

    suspend fun locationIdenty(
        token: String,
        params: HashMap<String, String>
    ): ApiResult<LocationIdentyResponse> {
        // This follows the same unchecked pattern as the other recognition calls: the landmark
        // response is returned whole.
        val baseResp = ServiceFactory(1).create().recognizeLandmark(token, params)
        return ApiResult.Success(baseResp)
    }


}
