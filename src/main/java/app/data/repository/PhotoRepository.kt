/*
 * Passes the screens' calls straight through: file-table reads and writes go to the
 * FileLocalSource given at construction, and recognition requests go to a RemoteDataSource the
 * repository creates for itself. Every method suspends, so callers run them from a coroutine.
 */
package app.data.repository

import app.data.file.File
import app.remote.wine.api.RemoteDataSource
import app.remote.wineapi.FileLocalSource
import com.badsmm.yybbb.BusinessLicenseResponse
import com.badsmm.yybbb.CarQualityResponse
import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.RedWineResponse
import com.badsmm.yybbb.StretchRestoreResponse
import com.badsmm.yybbb.TranslationResponse
import com.badsmm.yybbb.badef.ApiResult
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The screens' repository: saved documents in the file table, and the recognition services (the
 * first argument of each is the Baidu access token).
 */
class PhotoRepository(private val localSource: FileLocalSource) {
    private val remote = RemoteDataSource()

    suspend fun insertFile(file: File): Long = localSource.insert(file)

    suspend fun deleteFile(file: File) = localSource.delete(file)

    suspend fun updateFile(file: File) = localSource.update(file)

    suspend fun queryFileList(): List<File> = localSource.getAll()

    /** Rows from position start up to, not including, end. */
    suspend fun queryRange(start: Int, end: Int): List<File> {
        // Reads the whole table and slices it in memory.
        val all = localSource.getAll()
        // Both bounds are clamped to the list and end is never below start, so no range throws:
        // with 10 rows, (8, 20) gives rows 8 and 9, (-3, 2) gives rows 0 and 1, and (12, 15) or
        // (5, 3) gives an empty list.
        return all.subList(start.coerceIn(0, all.size), end.coerceIn(start.coerceIn(0, all.size), all.size))
    }

    suspend fun queryFile(id: Int): File? = localSource.findById(id)

    suspend fun stretchRestore(token: String, params: HashMap<String, String>): ApiResult<StretchRestoreResponse> =
        remote.stretchRestore(token, params)

    suspend fun redWine(token: String, params: HashMap<String, String>): ApiResult<RedWineResponse> =
        remote.redWine(token, params)

    suspend fun carQuality(token: String, params: HashMap<String, String>): ApiResult<CarQualityResponse> =
        remote.carQuality(token, params)

    suspend fun businessLicense(token: String, params: HashMap<String, String>): ApiResult<BusinessLicenseResponse> =
        remote.businessLicense(token, params)

    /**
     * Unlike the others, translation sends its fields as multipart bodies plus the image part.
     */
    suspend fun getTranslation(
        token: String,
        params: HashMap<String, RequestBody>,
        image: MultipartBody.Part
    ): ApiResult<TranslationResponse> = remote.getTranslation(token, params, image)

    suspend fun locationIdenty(token: String, params: HashMap<String, String>): ApiResult<LocationIdentyResponse> =
        remote.locationIdenty(token, params)
}
