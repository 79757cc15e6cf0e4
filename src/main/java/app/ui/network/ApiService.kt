/*
 * Declares the Retrofit endpoints the app calls from coroutines, each returning a parsed response
 * body. The image recognition, OCR and stretch-restore calls send an access token as a URL query
 * parameter and the image data as form fields. The picture translation call sends the same token
 * with multipart parts instead. The app's own config, protocol and feedback calls send a JSON body
 * or nothing, and their results come wrapped in BaseResponse. Absolute URLs bypass the Retrofit
 * base URL, while relative paths resolve against it.
 */
package app.ui.network

import com.badsmm.yybbb.FeedbackRequest
import com.badsmm.yybbb.BusinessLicenseResponse
import com.badsmm.yybbb.CarQualityResponse
import com.badsmm.yybbb.ConfigInfoList
import com.badsmm.yybbb.ConfigListRequest
import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.ProtocolInfo
import com.badsmm.yybbb.RedWineResponse
import com.badsmm.yybbb.StretchRestoreResponse
import com.badsmm.yybbb.TranslationResponse
import com.http.base.BaseResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.HashMap

/**
 * Retrofit builds the implementation at runtime from these annotations, so a path, a parameter
 * annotation or a return type changed here changes the request or parsing without any compile
 * error. Each method is suspend and returns the body type directly, so a non-2xx HTTP status
 * throws HttpException rather than returning a value. The token call returns Any, so its response
 * shape is not checked here.
 */
interface ApiService {

    /** 地标识别接口 */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark")
    @FormUrlEncoded
    suspend fun recognizeLandmark(
        @Query("access_token") token:String,
        @FieldMap map: HashMap<String,String>
    ):LocationIdentyResponse

    /** 红酒识别接口 */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    @FormUrlEncoded
    suspend fun recognizeRedWine(
        @Query("access_token") token:String,
        @FieldMap map: HashMap<String,String>
    ):RedWineResponse

    /** 车辆合格证识别接口 */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/vehicle_certificate")
    @FormUrlEncoded
    suspend fun recognizeVehicleCertificate(
        @Query("access_token") token:String,
        @FieldMap map: HashMap<String,String>
    ):CarQualityResponse

    /** 营业执照识别接口 */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    @FormUrlEncoded
    suspend fun recognizeBusinessLicense(
        @Query("access_token") token:String,
        @FieldMap map: HashMap<String,String>
    ):BusinessLicenseResponse

    /** 图像拉伸恢复接口 */
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    @FormUrlEncoded
    suspend fun restoreImage(
        @Query("access_token") token:String,
        @FieldMap map: HashMap<String,String>
    ):StretchRestoreResponse

    /** 图片翻译接口 */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun translateImage(
        @Query("access_token") token: String,
        @PartMap params: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ):BaseResponse<TranslationResponse>

    /** 获取配置列表 */
    @POST("svcapp/agmbrv/configInfo/list.json")
    suspend fun fetchConfigList(
        @Body info:ConfigListRequest
    ):BaseResponse<ConfigInfoList>

    /** 协议配置 */
    @POST("svcapp/agmbrv/protocol/config/getConfig.json")
    suspend fun fetchProtocolConfig():BaseResponse<List<ProtocolInfo>>

    /** 提交反馈 */
    @POST("svcapp/agmbrv/feedback/add.json")
    suspend fun submitFeedback(
        @Body bean: FeedbackRequest
    ):BaseResponse<String>


    /** 获取token */
    @POST("oauth/2.0/token")
    suspend fun fetchAccessToken(
        @QueryMap info:Map<String,@JvmSuppressWildcards Any>
    ):Any

}
