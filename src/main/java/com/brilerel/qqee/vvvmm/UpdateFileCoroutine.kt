package com.brilerel.qqee.vvvmm

import app.data.file.File

class UpdateFileCoroutine(private val owner: ComicCameraViewModel, private val file: File,private val keyEvent:String) {
    /**
     * fileResult runs only after updateFile returns, so a throwing update never reports the key
     * event.
     */
    suspend operator fun invoke() {
        owner.repository.updateFile(file)
        // Report the key event once the stored file has been updated
        owner.currentKey.value = keyEvent
    }
}
