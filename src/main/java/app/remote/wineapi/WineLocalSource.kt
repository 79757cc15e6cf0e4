package app.remote.wineapi

import app.data.file.File
import app.data.file.FileDao
import app.remote.wineapi.db.WineDatabase
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import u5186ud615ud615u438u438u30adud615.u438ue3ue3u30adud615u5186u5186u30ad.u30adue3u5186u30adud615ue3ud615ud615_2

/**
 * The file table of the app's database, as suspend calls on its DAO.
 */
class WineLocalSource(database: WineDatabase) {
    private val dao = database.fileDao()

    private suspend fun <T> call(block: FileDao.(u30adue3u5186u30adud615ue3ud615ud615_2<T>) -> Any?): T =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dao.block(u30adue3u5186u30adud615ue3ud615ud615_2(continuation.intercepted()))
        }

    suspend fun insert(file: File): Long = call { insert(file, it) }

    suspend fun delete(file: File) {
        call<Any> { delete(file, it) }
    }

    suspend fun update(file: File) {
        call<Any> { update(file, it) }
    }

    suspend fun getAll(): List<File> = call { getAll(it) }

    suspend fun findById(id: Int): File? = call { findById(id, it) }
}
