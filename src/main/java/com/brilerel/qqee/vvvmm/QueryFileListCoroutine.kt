/*
 * Suspends until the repository returns the file list, then publishes it to photoBeans.
 */
package com.brilerel.qqee.vvvmm

suspend fun ComicCameraViewModel.queryFileList(){
    photoBeans.value = repository.queryFileList()
}
