/*
 * Opens the SQLite file smooth.db through Room, with one table, file, at schema version 1.
 * AppDatabase builds a FileDatabase, and Room supplies FileDatabase_Impl for it. That class
 * creates the table, hands out a single FileDaoImpl, tracks changes to the table and can empty it.
 */
package app.remote.wineapi.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.file.FileDao
import app.data.file.FileDaoImpl
import com.app.core.App

/**
 * The app's database (file "smooth.db"), opened once per instance; it holds the file table.
 */
class AppDatabase {
    /**
     * Built on construction from App.instance, so App.onCreate must have run first; Room opens the
     * file only on first use, not here.
     */
    val database: FileDatabase =
        Room.databaseBuilder(App.instance, FileDatabase::class.java, "smooth.db").build()

    fun fileDao(): FileDao = database.fileDao()
}

/**
 * Room finds the concrete class by adding _Impl to this class's name in the same package.
 */
abstract class FileDatabase : RoomDatabase() {
    abstract fun fileDao(): FileDao
}

/**
 * What Room's code generator would write for FileDatabase: the schema of the file table and the
 * hand-written FileDaoImpl.
 */
class FileDatabase_Impl : FileDatabase() {
    /**
     * Lazy, so one FileDaoImpl serves every fileDao() call on this database.
     */
    private val dao by lazy { FileDaoImpl(this) }

    override fun fileDao(): FileDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`isFolder` INTEGER NOT NULL, `title` TEXT, `fileDaoBeans` TEXT, `creatTime` INTEGER, " +
                        "`updateTime` INTEGER, `images` TEXT, `type` INTEGER NOT NULL, `level` INTEGER NOT NULL, " +
                        "`cardType` TEXT, `isChoose` INTEGER NOT NULL)"
                )
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) = db.execSQL("DROP TABLE IF EXISTS `file`")

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Keeps the open connection and starts tracking the file table, so observers see later
            // writes.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, "file-1", "file-1")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Tracks only the file table, with no shadow tables or views.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, HashMap(), HashMap(), "file")

    override fun clearAllTables() {
        beginTransaction()
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the delete back.
            openHelper.writableDatabase.execSQL("DELETE FROM `file`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }
}
