package com.media.bean

/** A picture of the album: its path and whether it is chosen. */
class ImageItem {
    var path: String? = null
    /**
     * Starts unchosen; path stays null until it is set.
     */
    var isChoose: Boolean = false
}
