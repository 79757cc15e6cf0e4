package app.remote.wineapi

import app.data.file.File
import app.remote.wineapi.db.AppDatabase

/**
 * The file table of the app's database, as suspend calls on its DAO.
 */
class FileLocalSource(database: AppDatabase) {
    private val dao = database.fileDao()

    suspend fun insert(file: File): Long = dao.insert(file)

    suspend fun delete(file: File) {
        dao.delete(file)
    }

    suspend fun update(file: File) {
        dao.update(file)
    }

    suspend fun getAll(): List<File> = dao.getAll()

    /**
     * Returns null when no row has this id. The id is the table's autoincrement key.
     */
    suspend fun findById(id: Int): File? = dao.findById(id)
}
