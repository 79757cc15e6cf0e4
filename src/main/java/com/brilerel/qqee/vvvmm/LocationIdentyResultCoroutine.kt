/*
 * Passes the access token and body map to repository.locationIdenty and returns its ApiResult
 * without inspecting it.
 */
package com.brilerel.qqee.vvvmm

import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.badef.ApiResult
import java.util.HashMap

suspend fun ComicCameraViewModel.locationIdenty(accessToken:String, body:HashMap<String, String>):ApiResult<LocationIdentyResponse>{

    return repository.locationIdenty(accessToken, body)

}
