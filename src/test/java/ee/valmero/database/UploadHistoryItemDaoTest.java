/*
 * Checks which upload history row the DAO returns as next pending while statuses change, using the
 * app's Room database under Robolectric.
 */
package ee.valmero.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.model.upload.UploadHistoryItem;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadHistoryItemDaoTest {

    @Test
    public void nextPendingPrefersPendingThenInProgressThenFailed() throws Exception {
        ApplicationEntryPoint app = (ApplicationEntryPoint) RuntimeEnvironment.getApplication();
        UploadHistoryItemDao dao = app.getDatabase().uploadHistoryItemDao();
        // Room refuses queries on the main thread
        Executors.newSingleThreadExecutor().submit(() -> readNextPending(dao)).get();
    }

    /**
     * Returns Void so the method reference counts as a Callable and get() can carry failures back.
     */
    private static Void readNextPending(UploadHistoryItemDao dao) {
        assertNull(dao.getNextPending());

        dao.saveUploadHistory(item(1L, "FAILED"), item(2L, "COMPLETED"), item(3L, "IN_PROGRESS"), item(4L, "PENDING"));
        assertEquals(Long.valueOf(4L), dao.getNextPending().getId());

        UploadHistoryItem pending = dao.getNextPending();
        pending.setStatus("COMPLETED");
        // With row 4 COMPLETED, IN_PROGRESS row 3 is chosen over FAILED row 1, and COMPLETED row 2
        // is still passed over.
        dao.updateUploadHistory(pending);
        assertEquals(Long.valueOf(3L), dao.getNextPending().getId());
        return null;
    }

    private static UploadHistoryItem item(Long id, String status) {
        return new UploadHistoryItem(id, "/sdcard/DCIM/" + id + ".jpg", status, "picture " + id,
                System.currentTimeMillis(), "PICTURE", null);
    }
}
