package com.ysgg.daddda

/**
 * A saved document's pages as the screens that open it pass them: the type label as the title,
 * the document's name, its path, its level and its id inside that level.
 */
fun Photo(
    paths: MutableList<String>,
    title: String,
    name: String,
    filePath: String?,
    level: Int,
    id: Int,
): Photo = Photo(paths, title, name, "", level, System.currentTimeMillis(), filePath, null)
    .apply { setId(id) }
