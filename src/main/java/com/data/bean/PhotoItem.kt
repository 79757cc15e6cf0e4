package com.data.bean

/**
 * One gallery image in the album list: its path, file name and extension.
 */
class PhotoItem {
    /**
     * All three start null until set.
     */
    var path: String? = null
    var name: String? = null
    var format: String? = null
}
