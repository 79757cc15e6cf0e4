package app.scan.ui.result.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One grid cell of the photo picker: type 1 is a photo at [url], type 4 the camera tile.
 */
class ImageBean(private val url: String, private val type: Int) : MultiItemEntity {

    fun getUrl(): String = url

    /**
     * Multi-type adapters read this to pick the cell layout.
     */
    override val itemType: Int get() = type
}
