package app.data.file;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Access to the file table. Each call takes the caller's continuation and returns its result or
 * the suspended marker, as Room's suspend DAO methods do.
 */
public interface FileDao {
  /**
   * Resumes with the id Room gave the new row.
   */
  Object insert(File file, Continuation<? super Long> continuation);

  Object delete(File file, Continuation<? super Unit> continuation);

  Object update(File file, Continuation<? super Unit> continuation);

  Object getAll(Continuation<? super List<File>> continuation);

  /**
   * Resumes with null when no row has that id.
   */
  Object findById(int id, Continuation<? super File> continuation);
}
