package com.brilerel.qqee.vvvmm

import app.data.file.File

/**
 * Extension on ComicCameraViewModel; suspends until the repository insert finishes.
 */
suspend fun ComicCameraViewModel.insertFile(keyEvent: String, file: File){
    // Only these events publish the insert result; the others publish the key itself
    if(keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod"
        || keyEvent == "save_tensile_insert"){
        insertResult.value = repository.insertFile(file)
    }else{
        repository.insertFile(file)
        // Insert completes before the key is published, so observers of currentKey can rely on the
        // file already being stored.
        currentKey.value = keyEvent
    }
}
