/*
 * Stores and reads rows of the upload_history_item table for UploadHistoryItemDao. The constructor
 * builds an insert adapter and an update adapter, and each one maps an item's 16 fields onto
 * numbered SQL placeholders; saveUploadHistory and updateUploadHistory pass the caller's items to
 * them. getNextPending runs one SELECT and copies at most one row back into a new
 * UploadHistoryItem. Each method goes through DBUtil.performBlocking on the shared RoomDatabase,
 * so the calling thread waits for the result. Null fields become SQL NULL and back again, and
 * column lists, bind indexes and read indexes must stay in step.
 */
package ee.valmero.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import ee.valmero.model.upload.UploadHistoryItem;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadHistoryItemDao_Impl implements UploadHistoryItemDao {
  // Database that every operation runs against; each method passes it to DBUtil.performBlocking,
  // which supplies the connection that the adapters and the query use.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it holds the INSERT text and the
  // binding of one item's fields.
  private final EntityInsertAdapter<UploadHistoryItem> __insertAdapterOfUploadHistoryItem;

  // Reused for every update; besides the 16 column values, it binds the item's id a second time
  // for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<UploadHistoryItem> __updateAdapterOfUploadHistoryItem;

  // Only stores the database and builds the two adapters; nothing touches the database until a DAO
  // method is called.
  public UploadHistoryItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUploadHistoryItem = new EntityInsertAdapter<UploadHistoryItem>() {

      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes any constraint conflict fail the statement with an exception
        // instead of replacing or ignoring the existing row. The column order here fixes the
        // placeholder numbers used in bind, so the two must change together.
        return "INSERT OR ABORT INTO `upload_history_item` (`id`,`file_path`,`status`,`title`,`time_added`,`post_type`,`post_id`,`album_post_id`,`orientation`,`group_id`,`upload_id`,`album_sub_type`,`fail_count`,`chat_id`,`chat_user_id`,`thumbnail_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";}

      // Binds each getter to its 1-based placeholder and writes SQL NULL when the value is null;
      // for example, an item with no thumbnail gets NULL in thumbnail_path, which is placeholder
      // 16.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UploadHistoryItem entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPath());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getStatus());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTitle());
        }
        if (entity.getTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTime());
        }
        if (entity.getPostType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPostType());
        }
        if (entity.getPostId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPostId());
        }
        if (entity.getAlbumPostId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getAlbumPostId());
        }
        // The orientation Integer is unboxed and widened to long for bindLong, so no value is
        // lost.
        if (entity.getOrientation() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getOrientation());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getGroupId());
        }
        if (entity.getUploadId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUploadId());
        }
        if (entity.getAlbumSubType() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getAlbumSubType());
        }
        if (entity.getFailCount() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getFailCount());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getChatId());
        }
        if (entity.getChatUserId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getChatUserId());
        }
        if (entity.getThumbnailPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getThumbnailPath());
        }
      }
    };
    this.__updateAdapterOfUploadHistoryItem = new EntityDeleteOrUpdateAdapter<UploadHistoryItem>() {

      @Override
      protected String createQuery() {
        // UPDATE OR ABORT overwrites every column, including id, from the item. The row is chosen
        // by the 17th placeholder, which holds the item's current id.
        return "UPDATE OR ABORT `upload_history_item` SET `id` = ?,`file_path` = ?,`status` = ?,`title` = ?,`time_added` = ?,`post_type` = ?,`post_id` = ?,`album_post_id` = ?,`orientation` = ?,`group_id` = ?,`upload_id` = ?,`album_sub_type` = ?,`fail_count` = ?,`chat_id` = ?,`chat_user_id` = ?,`thumbnail_path` = ? WHERE `id` = ?";}

      // Binds the same 16 values in the same order as the insert, then binds the id again at index
      // 17 for the WHERE clause.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UploadHistoryItem entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPath());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getStatus());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTitle());
        }
        if (entity.getTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTime());
        }
        if (entity.getPostType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPostType());
        }
        if (entity.getPostId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPostId());
        }
        if (entity.getAlbumPostId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getAlbumPostId());
        }
        if (entity.getOrientation() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getOrientation());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getGroupId());
        }
        if (entity.getUploadId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUploadId());
        }
        if (entity.getAlbumSubType() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getAlbumSubType());
        }
        if (entity.getFailCount() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getFailCount());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getChatId());
        }
        if (entity.getChatUserId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getChatUserId());
        }
        if (entity.getThumbnailPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getThumbnailPath());
        }
        // A null id binds NULL, and `id` = NULL is never true in SQL, so such an item updates no
        // row and raises no error.
        if (entity.getId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getId());
        }
      }
    };
  }

  @Override
  public void saveUploadHistory(final UploadHistoryItem... uploadHistoryItems) {
    // Here false marks a write and true runs the block in a transaction. If one item's insert
    // throws, the items before it in the same call are not committed and the exception reaches the
    // caller.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfUploadHistoryItem.insert(_connection, uploadHistoryItems);
      // The lambda returns null only because performBlocking expects a result; the insert has
      // nothing to hand back.
      return null;
    });
  }

  @Override
  public void updateUploadHistory(final UploadHistoryItem... uploadHistoryItems) {
    // Uses the same write-in-transaction setup as saveUploadHistory, so a batch of updates commits
    // together or not at all.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Applies the UPDATE for each item passed in; an item whose id matches no row changes
      // nothing.
      __updateAdapterOfUploadHistoryItem.handleMultiple(_connection, uploadHistoryItems);
      return null;
    });
  }

  @Override
  public UploadHistoryItem getNextPending() {
    // Only these three statuses qualify; a row with any other status, or a NULL status, is never
    // returned. DESC sorts the text, so 'PENDING' > 'IN_PROGRESS' > 'FAILED' by first letter (P,
    // I, F): with one FAILED row and one PENDING row, the PENDING row is returned. Rows with the
    // same status have no tie-breaker, so which of them comes back is not fixed.
    final String _sql = "SELECT * FROM upload_history_item WHERE status = 'IN_PROGRESS' OR status = 'PENDING' OR status = 'FAILED' ORDER BY status DESC LIMIT 1";
    // Here true marks the work as read-only and false skips the transaction, because a single
    // SELECT needs none.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by column name rather than assumed from the SELECT * order, and a
        // missing column throws instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_added");
        final int _columnIndexOfPostType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "post_type");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "post_id");
        final int _columnIndexOfAlbumPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "album_post_id");
        final int _columnIndexOfOrientation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orientation");
        final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
        final int _columnIndexOfUploadId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upload_id");
        final int _columnIndexOfAlbumSubType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "album_sub_type");
        final int _columnIndexOfFailCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fail_count");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chat_id");
        final int _columnIndexOfChatUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chat_user_id");
        final int _columnIndexOfThumbnailPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnail_path");
        final UploadHistoryItem _result;
        // step() is called only once: LIMIT 1 yields at most one row, and false means no row
        // qualified.
        if (_stmt.step()) {
          // Each column is copied through its setter, and SQL NULL becomes a Java null rather than
          // 0 or an empty string.
          _result = new UploadHistoryItem();
          final Long _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _result.setStatus(_tmpStatus);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final Long _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getLong(_columnIndexOfTime);
          }
          _result.setTime(_tmpTime);
          final String _tmpPostType;
          if (_stmt.isNull(_columnIndexOfPostType)) {
            _tmpPostType = null;
          } else {
            _tmpPostType = _stmt.getText(_columnIndexOfPostType);
          }
          _result.setPostType(_tmpPostType);
          final Long _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getLong(_columnIndexOfPostId);
          }
          _result.setPostId(_tmpPostId);
          final Long _tmpAlbumPostId;
          if (_stmt.isNull(_columnIndexOfAlbumPostId)) {
            _tmpAlbumPostId = null;
          } else {
            _tmpAlbumPostId = _stmt.getLong(_columnIndexOfAlbumPostId);
          }
          _result.setAlbumPostId(_tmpAlbumPostId);
          final Integer _tmpOrientation;
          if (_stmt.isNull(_columnIndexOfOrientation)) {
            _tmpOrientation = null;
          } else {
            // The stored integer is read as a long and narrowed to int; a value outside the int
            // range would wrap around.
            _tmpOrientation = (int) (_stmt.getLong(_columnIndexOfOrientation));
          }
          _result.setOrientation(_tmpOrientation);
          final Long _tmpGroupId;
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId);
          }
          _result.setGroupId(_tmpGroupId);
          final Long _tmpUploadId;
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null;
          } else {
            _tmpUploadId = _stmt.getLong(_columnIndexOfUploadId);
          }
          _result.setUploadId(_tmpUploadId);
          final String _tmpAlbumSubType;
          if (_stmt.isNull(_columnIndexOfAlbumSubType)) {
            _tmpAlbumSubType = null;
          } else {
            _tmpAlbumSubType = _stmt.getText(_columnIndexOfAlbumSubType);
          }
          _result.setAlbumSubType(_tmpAlbumSubType);
          final Long _tmpFailCount;
          if (_stmt.isNull(_columnIndexOfFailCount)) {
            _tmpFailCount = null;
          } else {
            _tmpFailCount = _stmt.getLong(_columnIndexOfFailCount);
          }
          _result.setFailCount(_tmpFailCount);
          final Long _tmpChatId;
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null;
          } else {
            _tmpChatId = _stmt.getLong(_columnIndexOfChatId);
          }
          _result.setChatId(_tmpChatId);
          final Long _tmpChatUserId;
          if (_stmt.isNull(_columnIndexOfChatUserId)) {
            _tmpChatUserId = null;
          } else {
            _tmpChatUserId = _stmt.getLong(_columnIndexOfChatUserId);
          }
          _result.setChatUserId(_tmpChatUserId);
          final String _tmpThumbnailPath;
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null;
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath);
          }
          _result.setThumbnailPath(_tmpThumbnailPath);
        } else {
          // An empty result comes back as null, so callers must check for it before using the
          // item.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  // All 16 fields are Long, Integer or String, which map straight onto SQLite types, so no type
  // converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
