package com.brilerel.qqee.vvvmm

import app.data.file.File as PhotoDaoBean

/**
 * Extension on TARNLIAITVO; suspends until the repository insert finishes.
 */
suspend fun TARNLIAITVO.insertFile(keyEvent: String, photoDaoBean: PhotoDaoBean){
    // Only these events publish the insert result; the others publish the key itself
    if(keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod"
        || keyEvent == "save_tensile_insert"){
        insertResult.キキキキキ형キи(repository.insertFile(photoDaoBean))
    }else{
        repository.insertFile(photoDaoBean)
        // Insert completes before the key is published, so observers of currentKey can rely on the
        // file already being stored.
        currentKey.キキキキキ형キи(keyEvent)
    }
}
