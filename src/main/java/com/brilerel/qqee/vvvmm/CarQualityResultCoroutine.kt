/*
 * Wraps one car quality request; invoking it sends the stored token and body through the owner's
 * repository.
 */
package com.brilerel.qqee.vvvmm

import com.badsmm.yybbb.CarQualityResponse
import com.badsmm.yybbb.badef.ApiResult
import java.util.HashMap

class CarQualityResultCoroutine(private val owner: ComicCameraViewModel,private val accessToken:String, private val body: HashMap<String,String>) {
    /**
     * Each call sends the request again.
     */
    suspend operator fun invoke() : ApiResult<CarQualityResponse> = owner.repository.carQuality(accessToken,body)
}
