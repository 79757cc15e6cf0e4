/*
 * Passes the token and body map straight to repository.stretchRestore and returns its ApiResult
 * unchanged.
 */
package com.brilerel.qqee.vvvmm

import com.badsmm.yybbb.StretchRestoreResponse
import com.badsmm.yybbb.badef.ApiResult
import java.util.HashMap

suspend fun ComicCameraViewModel.stretchRestore(accessToken:String, body:HashMap<String, String>):ApiResult<StretchRestoreResponse>{
    return repository.stretchRestore(accessToken, body)
}
