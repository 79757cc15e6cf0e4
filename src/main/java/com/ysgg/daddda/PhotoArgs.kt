package com.ysgg.daddda

/**
 * A saved document's pages as the screens that open it pass them: the type label as the title,
 * the document's name, its path, its level and its id inside that level.
 */
fun Photo(
    lsPath: MutableList<String>,
    fragmentType: String,
    docType: String,
    filePath: String?,
    imageFileType: Int,
    id: Int,
): Photo = Photo(lsPath, fragmentType, docType, "", imageFileType, System.currentTimeMillis(), filePath, null)
    .apply { setId(id) }
