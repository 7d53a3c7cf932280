package ee.valmero.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import ee.valmero.model.upload.UploadHistoryItem;

@Dao
public interface UploadHistoryItemDao {

	/**
	 * Create upload history item
	 */
	@Insert
	void saveUploadHistory(UploadHistoryItem... uploadHistoryItems);

	/**
	 * Update upload history item
	 */
	@Update
	void updateUploadHistory(UploadHistoryItem... uploadHistoryItems);

	/**
	 * Get next item to be added to queue, ordered by status PENDING, IN_PROGRESS, FAILED
	 */
	@Query("SELECT * FROM upload_history_item WHERE status = 'IN_PROGRESS' OR status = 'PENDING' OR status = 'FAILED' ORDER BY status DESC LIMIT 1")
	UploadHistoryItem getNextPending();

}
