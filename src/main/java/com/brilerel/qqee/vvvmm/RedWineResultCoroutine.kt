/*
 * Wraps one red wine request; invoking it sends the stored token and body through the owner's
 * repository.
 */
package com.brilerel.qqee.vvvmm

import com.badsmm.yybbb.RedWineResponse
import com.badsmm.yybbb.badef.ApiResult
import java.util.HashMap

class RedWineResultCoroutine(private val owner: ComicCameraViewModel,private val accessToken:String, private val body: HashMap<String,String>) {
    /**
     * Each call sends the request again.
     */
    suspend operator fun invoke() : ApiResult<RedWineResponse> = owner.repository.redWine(accessToken,body)
}
