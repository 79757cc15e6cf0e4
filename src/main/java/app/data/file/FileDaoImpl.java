/*
 * Stores and reads rows of a `file` SQLite table through Room, turning each `File` object into
 * bound statement arguments and each cursor row back into a `File`. Writes (insert, delete,
 * update) go through three statement adapters built once in the constructor. Each write runs
 * inside its own transaction on Room's coroutine executor. Reads acquire a pooled query, walk the
 * cursor, and copy every column into a fresh `File`. All members share the one `RoomDatabase`, and
 * the order in which the adapters bind values must match the column list in each SQL string.
 */
package app.data.file;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each public write or query method hands its work to CoroutinesRoom.execute and returns what that
 * call returns, finishing through the given continuation, so callers use them as suspending calls.
 */
public final class FileDaoImpl implements FileDao {
  /**
   * Shared by every adapter and query; the transactions opened on it wrap each write below.
   */
  public final RoomDatabase database;

  /**
   * Binds all eleven columns in table order and is reused for every insert.
   */
  public final EntityInsertionAdapter<File> insertionAdapter;

  /**
   * Binds only the id, so a delete matches the row by id alone and ignores every other field of
   * the passed object.
   */
  public final EntityDeletionOrUpdateAdapter<File> deleteAdapter;

  /**
   * Binds twelve arguments: the eleven new column values, then the id used to find the row.
   */
  public final EntityDeletionOrUpdateAdapter<File> updateAdapter;

  /**
   * Each adapter pairs the SQL string from createQuery with a bind method that fills its
   * placeholders, numbered from 1 in the order the SQL lists them.
   */
  public FileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<File>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, File entity) {
        // Slot 1 is the id; with the nullif in the query, a File whose id is 0 gets a fresh id
        // from SQLite, while any other id is stored as given.
        statement.bindLong(1, entity.getId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers below turn any
        // non-zero value back into true.
        _tmp = entity.isFolder() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // Nullable text and Long fields bind SQL NULL explicitly, because a null reference can't
        // be passed to bindString or bindLong.
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getFileDaoBeans() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFileDaoBeans());
        }
        if (entity.getCreatTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCreatTime());
        }
        if (entity.getUpdateTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getUpdateTime());
        }
        if (entity.getImages() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImages());
        }
        // type and level are primitive ints, so they are always bound as numbers and never as
        // NULL.
        statement.bindLong(8, entity.getType());
        statement.bindLong(9, entity.getLevel());
        if (entity.getCardType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCardType());
        }
        final int _tmp_1;
        _tmp_1 = entity.isChoose() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }

      @Override
      protected String createQuery() {
        // an id of 0 becomes NULL so the database assigns a new one
        return "INSERT OR IGNORE INTO `file` (`id`,`isFolder`,`title`,`fileDaoBeans`,`creatTime`,`updateTime`,`images`,`type`,`level`,`cardType`,`isChoose`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<File>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, File entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      protected String createQuery() {
        return "DELETE FROM `file` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<File>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, File entity) {
        // Slots 1 to 11 repeat the insert binding, so a change to the column set has to be made in
        // both adapters and in both readers.
        statement.bindLong(1, entity.getId());
        final int _tmp;
        _tmp = entity.isFolder() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getFileDaoBeans() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFileDaoBeans());
        }
        if (entity.getCreatTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCreatTime());
        }
        if (entity.getUpdateTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getUpdateTime());
        }
        if (entity.getImages() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImages());
        }
        statement.bindLong(8, entity.getType());
        statement.bindLong(9, entity.getLevel());
        if (entity.getCardType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCardType());
        }
        final int _tmp_1;
        _tmp_1 = entity.isChoose() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        // Slot 12 fills the WHERE clause; the same id also goes into slot 1, so for a File with id
        // 5 the row keeps id 5 and only the other columns change.
        statement.bindLong(12, entity.getId());
      }

      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict throw, which skips setTransactionSuccessful in
        // update and so rolls the transaction back.
        return "UPDATE OR ABORT `file` SET `id` = ?,`isFolder` = ?,`title` = ?,`fileDaoBeans` = ?,`creatTime` = ?,`updateTime` = ?,`images` = ?,`type` = ?,`level` = ?,`cardType` = ?,`isChoose` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public Object insert(final File file, final Continuation<? super Long> continuation) {
    // The true flag runs the callable on Room's transaction executor, so this write is kept apart
    // from the other writes here.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // Returns the row id SQLite reports; when OR IGNORE skips the row because the id already
          // exists, this is -1 rather than an exception.
          final Long _result = insertionAdapter.insertAndReturnId(file);
          // Marking success before endTransaction makes it commit; if the insert throws, this line
          // is skipped and endTransaction rolls back.
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final File file, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns how many rows matched, which this method discards, so deleting an id
          // that isn't stored completes normally.
          deleteAdapter.handle(file);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final File file, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // As with delete, an update for an id not in the table changes nothing and raises no
          // error.
          updateAdapter.handle(file);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<File>> continuation) {
    // The reader looks columns up by name, so the order SELECT * returns them in doesn't affect
    // the mapping.
    final String _sql = "SELECT * FROM file";
    // The statement comes from a shared pool and must be released after use; that happens in the
    // finally block once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine fires this signal, which lets the running query be stopped.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened, since the read is a single SELECT.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<File>>() {
      @Override
      public List<File> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, and an exception is
          // thrown if any is missing, for example after a schema change that left these names
          // behind.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "isFolder");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfFileDaoBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "fileDaoBeans");
          final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfIsChoose = CursorUtil.getColumnIndexOrThrow(_cursor, "isChoose");
          // Capacity is the row count, so the list never regrows; an empty table gives an empty
          // list, not null.
          final List<File> _result = new ArrayList<File>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final File _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            // Any non-zero stored value reads as true, matching the 1 or 0 the adapters write.
            _tmpIsFolder = _tmp != 0;
            final String _tmpTitle;
            // Nullable columns are checked first, so a stored NULL comes back as null rather than
            // as an empty string or zero.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpFileDaoBeans;
            if (_cursor.isNull(_cursorIndexOfFileDaoBeans)) {
              _tmpFileDaoBeans = null;
            } else {
              _tmpFileDaoBeans = _cursor.getString(_cursorIndexOfFileDaoBeans);
            }
            // The time fields are boxed Long so that a NULL column stays distinct from a stored 0.
            final Long _tmpCreatTime;
            if (_cursor.isNull(_cursorIndexOfCreatTime)) {
              _tmpCreatTime = null;
            } else {
              _tmpCreatTime = _cursor.getLong(_cursorIndexOfCreatTime);
            }
            final Long _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            }
            final String _tmpImages;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmpImages = null;
            } else {
              _tmpImages = _cursor.getString(_cursorIndexOfImages);
            }
            final int _tmpType;
            // type and level are read with getInt and no NULL check, since the adapters always
            // write them as numbers.
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
            }
            final boolean _tmpIsChoose;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsChoose);
            _tmpIsChoose = _tmp_1 != 0;
            // The object is built empty and filled through setters, so File needs a no-argument
            // constructor and a setter for each column.
            _item = new File();
            _item.setId(_tmpId);
            _item.setFolder(_tmpIsFolder);
            _item.setTitle(_tmpTitle);
            _item.setFileDaoBeans(_tmpFileDaoBeans);
            _item.setCreatTime(_tmpCreatTime);
            _item.setUpdateTime(_tmpUpdateTime);
            _item.setImages(_tmpImages);
            _item.setType(_tmpType);
            _item.setLevel(_tmpLevel);
            _item.setCardType(_tmpCardType);
            _item.setChoose(_tmpIsChoose);
            _result.add(_item);
          }
          // The list keeps the cursor's row order; the SELECT has no ORDER BY, so callers should
          // not rely on a particular order.
          return _result;
        } finally {
          // The cursor is closed before the statement is released, and both happen even if a
          // column lookup or read throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final int id, final Continuation<? super File> continuation) {
    final String _sql = "SELECT * FROM file WHERE id = ?";
    // One placeholder is reserved, and the id is bound to it before the callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<File>() {
      @Override
      public File call() throws Exception {
        // Same read path as getAll, but the cursor holds at most the rows whose id equals the
        // bound value.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "isFolder");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfFileDaoBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "fileDaoBeans");
          final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfIsChoose = CursorUtil.getColumnIndexOrThrow(_cursor, "isChoose");
          final File _result;
          // Only the first row is read; if no row has this id, the method returns null instead of
          // throwing.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            _tmpIsFolder = _tmp != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpFileDaoBeans;
            if (_cursor.isNull(_cursorIndexOfFileDaoBeans)) {
              _tmpFileDaoBeans = null;
            } else {
              _tmpFileDaoBeans = _cursor.getString(_cursorIndexOfFileDaoBeans);
            }
            final Long _tmpCreatTime;
            if (_cursor.isNull(_cursorIndexOfCreatTime)) {
              _tmpCreatTime = null;
            } else {
              _tmpCreatTime = _cursor.getLong(_cursorIndexOfCreatTime);
            }
            final Long _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            }
            final String _tmpImages;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmpImages = null;
            } else {
              _tmpImages = _cursor.getString(_cursorIndexOfImages);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
            }
            final boolean _tmpIsChoose;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsChoose);
            _tmpIsChoose = _tmp_1 != 0;
            _result = new File();
            _result.setId(_tmpId);
            _result.setFolder(_tmpIsFolder);
            _result.setTitle(_tmpTitle);
            _result.setFileDaoBeans(_tmpFileDaoBeans);
            _result.setCreatTime(_tmpCreatTime);
            _result.setUpdateTime(_tmpUpdateTime);
            _result.setImages(_tmpImages);
            _result.setType(_tmpType);
            _result.setLevel(_tmpLevel);
            _result.setCardType(_tmpCardType);
            _result.setChoose(_tmpIsChoose);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This cleanup runs on both the found and not-found paths, and also when a column lookup
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // this DAO needs no type converters
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
