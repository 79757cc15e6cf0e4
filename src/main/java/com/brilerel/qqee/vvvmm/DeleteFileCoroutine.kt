package com.brilerel.qqee.vvvmm

import app.data.file.File

class DeleteFileCoroutine(private val owner: ComicCameraViewModel, private val file: File,private val keyEvent:String) {
    /**
     * fileResult runs only after deleteFile returns, so a throwing delete never reports the key
     * event.
     */
    suspend operator fun invoke() {
        owner.repository.deleteFile(file)
        // Report the key event once the stored file has been deleted
        owner.currentKey.value = keyEvent
    }
}
