/*
 * Implements the Room database for a single table, upload_history_item. It creates and drops the
 * table, checks the live schema against the expected columns, wires up the invalidation tracker
 * and hands out one lazily built DAO. Room calls createOpenDelegate when it opens the file:
 * createAllTables runs on a fresh file, onValidateSchema compares the table with the expected
 * shape, and onOpen starts invalidation tracking. The schema version, the identity hashes, the
 * CREATE TABLE text and the validated column map must change together, or Room will refuse to open
 * an existing database.
 */
package ee.valmero.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Written by hand in the form room-compiler 2.7.0 generates for AppDatabase (no room-compiler runs
// in this build). Room.databaseBuilder finds this class by its name, AppDatabase_Impl.
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // Schema identity hashes as Room computes them for upload_history_item (identity: table, primary
  // key and columns; legacy: MD5 of the CREATE TABLE text). They must change with the schema.
  private static final String IDENTITY_HASH = "de3081d10fd95e9c056cababa7c8d1eb";

  private static final String LEGACY_IDENTITY_HASH = "1372139d62f4682ddda00e4deea6f0ea";

  // Cached DAO; it is volatile so that a DAO built under the lock in uploadHistoryItemDao is fully
  // visible to threads that read it without locking.
  private volatile UploadHistoryItemDao _uploadHistoryItemDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1 is the schema version Room compares with the file's version; this class supplies
    // no auto-migrations for a change.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, IDENTITY_HASH, LEGACY_IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Column order and names follow UploadHistoryItemDao_Impl's INSERT text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `upload_history_item` (`id` INTEGER, `file_path` TEXT, `status` TEXT, `title` TEXT, `time_added` INTEGER, `post_type` TEXT, `post_id` INTEGER, `album_post_id` INTEGER, `orientation` INTEGER, `group_id` INTEGER, `upload_id` INTEGER, `album_sub_type` TEXT, `fail_count` INTEGER, `chat_id` INTEGER, `chat_user_id` INTEGER, `thumbnail_path` TEXT, PRIMARY KEY(`id`))");
        // room_master_table stores the identity hash that Room checks on later opens to detect a
        // schema that no longer matches.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        final SQLiteStatement _stmt = connection.prepare("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)");
        try {
          // A fixed row id, so INSERT OR REPLACE overwrites the single row instead of adding a new
          // one on each create.
          _stmt.bindLong(1, 42);
          _stmt.bindText(2, IDENTITY_HASH);
          _stmt.step();
        } finally {
          // Closing in finally frees the statement even if binding or step throws.
          _stmt.close();
        }
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the data table is dropped; room_master_table stays, and createAllTables replaces
        // its row when it runs.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `upload_history_item`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Sets up the invalidation tracker on this connection; without it, observed queries on
        // upload_history_item would not re-run after writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes full-text-search sync triggers before a migration; this schema declares no FTS
        // tables, so there are none to find.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Every column is a boxed type or String, so none is NOT NULL; id is primary key position 1.
        final Map<String, TableInfo.Column> _columnsUploadHistoryItem = new HashMap<String, TableInfo.Column>(16);
        // Type affinities here must match the CREATE TABLE text: for example, changing file_path
        // to INTEGER in one place but not the other makes validation fail on every open.
        _columnsUploadHistoryItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("time_added", new TableInfo.Column("time_added", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("post_type", new TableInfo.Column("post_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("post_id", new TableInfo.Column("post_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("album_post_id", new TableInfo.Column("album_post_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("orientation", new TableInfo.Column("orientation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("upload_id", new TableInfo.Column("upload_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("album_sub_type", new TableInfo.Column("album_sub_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("chat_user_id", new TableInfo.Column("chat_user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistoryItem.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the table has no foreign keys or indices; TableInfo.read
        // must find none on disk either for equals to hold.
        final Set<TableInfo.ForeignKey> _foreignKeysUploadHistoryItem = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUploadHistoryItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadHistoryItem = new TableInfo("upload_history_item", _columnsUploadHistoryItem, _foreignKeysUploadHistoryItem, _indicesUploadHistoryItem);
        final TableInfo _existingUploadHistoryItem = TableInfo.read(connection, "upload_history_item");
        // TableInfo equality compares the table name, columns, foreign keys and indices, so any
        // extra, missing or changed column takes this branch.
        if (!_infoUploadHistoryItem.equals(_existingUploadHistoryItem)) {
          // The message prints both shapes so that a mismatch shows which column differs; Room
          // raises it instead of opening the database.
          return new RoomOpenDelegate.ValidationResult(false, "upload_history_item(ee.valmero.model.upload.UploadHistoryItem).\n"
                  + " Expected:\n" + _infoUploadHistoryItem + "\n"
                  + " Found:\n" + _existingUploadHistoryItem);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches only upload_history_item; there are no views or FTS shadow tables to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "upload_history_item");
  }

  @Override
  public void clearAllTables() {
    // false tells performClear there are no foreign keys to handle; it deletes every row of
    // upload_history_item.
    super.performClear(false, "upload_history_item");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO implementation lists the type converters it needs, and this map tells Room which DAO
    // needs which converters.
    _typeConvertersMap.put(UploadHistoryItemDao.class, UploadHistoryItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so any version change must be handled by the builder's own
    // migrations or its fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UploadHistoryItemDao uploadHistoryItemDao() {
    // Double-checked locking. The first read skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads that both saw null from building two DAOs. For
    // example, threads A and B both see null; A takes the lock and builds the DAO; B then finds it
    // set and returns A's instance.
    if (_uploadHistoryItemDao != null) {
      return _uploadHistoryItemDao;
    } else {
      synchronized(this) {
        if(_uploadHistoryItemDao == null) {
          _uploadHistoryItemDao = new UploadHistoryItemDao_Impl(this);
        }
        return _uploadHistoryItemDao;
      }
    }
  }
}
