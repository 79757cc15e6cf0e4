package com.ysgg.daddda

/**
 * A saved document's pages as the screens that open it pass them: the type label as the title,
 * the document's name, its card type (path) and its level. The row id travels as the "id" extra.
 */
fun Photo(
    lsPath: MutableList<String>,
    fragmentType: String,
    docType: String,
    filePath: String?,
    imageFileType: Int,
    @Suppress("UNUSED_PARAMETER") id: Int,
): Photo = Photo(lsPath, fragmentType, docType, filePath, imageFileType, System.currentTimeMillis())
