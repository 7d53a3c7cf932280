/*
 * Room database at schema version 1 with a single entity, UploadHistoryItem, reached through
 * uploadHistoryItemDao().
 */
package ee.valmero.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ee.valmero.model.upload.UploadHistoryItem;

@Database(entities = {UploadHistoryItem.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
	public abstract UploadHistoryItemDao uploadHistoryItemDao();
}
