package app.data.file

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the file table: a saved document or a folder. Nested levels are JSON strings in
 * fileDaoBeans, and each entry's image paths are a JSON string array in images.
 */
@Entity(tableName = "file")
class File {
    /**
     * Room assigns the id on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var isFolder: Boolean = false
    var title: String? = null
    var fileDaoBeans: String? = null
    /**
     * Epoch milliseconds, as the formatDate helper and renaming use them.
     */
    var creatTime: Long? = null
    var updateTime: Long? = null
    var images: String? = null
    var type: Int = 0
    var level: Int = 0
    var cardType: String? = null
    var isChoose: Boolean = false

    // The names the document lists and search use for the same columns (no fields of their own,
    // so neither Room nor Gson sees them).
    var name: String
        get() = title ?: ""
        set(value) { title = value }
    var isChecked: Boolean
        get() = isChoose
        set(value) { isChoose = value }
    var childJson: String?
        get() = fileDaoBeans
        set(value) { fileDaoBeans = value }
    val imagesJson: String? get() = images
    val createTime: Long? get() = creatTime
    /**
     * Sort and display time: the last update, else the creation time, else 0. Setting it writes
     * only updateTime.
     */
    var timestamp: Long
        get() = updateTime ?: creatTime ?: 0L
        set(value) { updateTime = value }
    val time: Long get() = timestamp

    /** Entries held: a folder's children, a document's pages. */
    val size: Int
        get() = (if (isFolder) fileDaoBeans else images)
            ?.let { com.google.gson.JsonParser.parseString(it).asJsonArray.size() } ?: 0

    /**
     * Replaces the whole child list, so callers pass every child, serialized.
     */
    fun updateChildren(json: String) {
        fileDaoBeans = json
    }
}
