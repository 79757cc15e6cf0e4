package app.data.file;

import java.util.List;

import u5186ud615ud615u438u438u30adud615.u438ue3ue3u30adud615u5186u5186u30ad.u30adue3u5186u30adud615ue3ud615ud615_2;
import u5186ud615ud615u438u438u30adud615.u5186u5186u5186u438u438u30adud615ue3u5186;

/**
 * Access to the file table. Each call takes the caller's continuation and returns its result or
 * the suspended marker, as Room's suspend DAO methods do.
 */
public interface FileDao {
  Object insert(File file, u30adue3u5186u30adud615ue3ud615ud615_2<? super Long> continuation);

  Object delete(File file, u30adue3u5186u30adud615ue3ud615ud615_2<? super u5186u5186u5186u438u438u30adud615ue3u5186> continuation);

  Object update(File file, u30adue3u5186u30adud615ue3ud615ud615_2<? super u5186u5186u5186u438u438u30adud615ue3u5186> continuation);

  Object getAll(u30adue3u5186u30adud615ue3ud615ud615_2<? super List<File>> continuation);

  Object findById(int id, u30adue3u5186u30adud615ue3ud615ud615_2<? super File> continuation);
}
