/*
 * Covers chat attachments end to end. Each test logs in and opens a conversation, then goes
 * through UploadTypePickerActivity with a document, a video or a camera photo. It then starts
 * UploadService by hand, because Robolectric only records started services. Results are checked on
 * the chat's list rows, on the upload history table and on the backend's request log and served
 * files. The upload history ties the steps together: a pending item is what the service uploads,
 * and the tests wait for it to clear or to fail.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.services.UploadService;
import ee.valmero.ui.upload.UploadTypePickerActivity;
import standin.backend.BackendStandIn;

/** Sending an attachment from a chat: picker, upload history, UploadService, the post in the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest {

    /**
     * Bytes written as the picked video and the camera photo; the tests only compare them with
     * what comes back.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};

    @Test
    public void aDocumentPickedInTheChatIsUploadedShowsInTheChatAndCanBeDownloaded() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        byte[] pdf = "%PDF-1.4 blood test results".getBytes(StandardCharsets.UTF_8);

        pickDocument(activity, "lab-results.pdf", pdf);
        // The picker queues the upload, and runUploadService performs the service start that
        // Android would.
        runUploadService(activity);

        // the row is taken once the upload is done: the reload after it may bind a row taken earlier to another post
        Screens.waitUntil(() -> nextPendingUpload(activity) == null);
        View row = Screens.rowContaining(chat, "lab-results.pdf");
        row.findViewById(R.id.message_text_view_content).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Clicking the row enqueues a download; the first request's URI is fetched so its bytes
        // can be compared.
        Uri url = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        try (InputStream in = new URL(url.toString()).openStream()) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        // The regex accepts any post id, and a count of exactly one shows that the document was
        // posted once.
        assertEquals(1, backend.requests().stream().filter(r -> r.matches("POST /rest/chat/post/\\d+/document")).count());
    }

    @Test
    public void anUploadWhoseConnectionDropsStaysFailedUntilTheAppComesBackToTheForeground() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        // From here on, the backend drops upload connections.
        backend.dropUploads(true);

        pickDocument(activity, "x-ray.pdf", "%PDF x-ray".getBytes(StandardCharsets.UTF_8));
        runUploadService(activity);

        // The dropped upload leaves its history item with status FAILED, and no chat row shows the
        // file.
        Screens.waitUntil(() -> nextPendingUpload(activity) != null && "FAILED".equals(nextPendingUpload(activity).getStatus()));
        assertFalse(Screens.texts(chat).toString(), Screens.texts(chat).toString().contains("x-ray.pdf"));

        backend.dropUploads(false);
        // Coming back to the foreground restarts the failed upload, which again runs through the
        // service started below.
        Screens.leaveAndComeBack();
        runUploadService(activity);
        Screens.rowContaining(chat, "x-ray.pdf");
        Screens.waitUntil(() -> nextPendingUpload(activity) == null);
    }

    /** From the chat: the picker's video button, the system picker handing back a content URI of a file, the upload, its row. */
    @Test
    public void aVideoPickedInTheChatIsUploadedAndShowsInTheChatWithItsPlayButton() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        UploadTypePickerActivity picker = openPicker(activity);
        picker.findViewById(R.id.videoUpload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // Written under the files directory so FileProvider can give it a content URI.
        File file = new File(activity.getFilesDir(), "Movies/knee.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), JPEG);
        Uri uri = FileProvider.getUriForFile(activity, "ee.valmero.fileprovider", file);
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        runUploadService(activity);

        rowShowing(chat, R.id.play_overlay);
        assertEquals(1, backend.requests().stream().filter(r -> r.matches("POST /rest/chat/post/\\d+/video")).count());
    }

    /** The system's media scanner: it reports each file scanned, as Android does (Robolectric's own reports none). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Calls the listener once per path, on the caller's thread before scanFile returns, each
         * time with that path's file URI.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                done.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void aPhotoTakenWithTheCameraIsUploadedAndShowsInTheChat() throws Exception {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        // The camera permission is granted so the picker's camera button goes straight to the
        // capture intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        UploadTypePickerActivity picker = openPicker(activity);
        picker.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent carries its output URI in EXTRA_OUTPUT, and the photo is written
        // there as a camera app would write it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(JPEG);
        }
        // The result carries no data, because the photo is already at the output URI.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        runUploadService(activity);

        rowShowing(chat, R.id.message_picture_container).findViewById(R.id.message_picture).performClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        // The full-screen viewer receives the picture's address in its "file_url" extra.
        try (InputStream in = new URL(fullScreen.getStringExtra("file_url")).openStream()) {
            assertArrayEquals(JPEG, in.readAllBytes());
        }
    }

    static View openChatWithDrKask(MainActivity activity) {
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        // The conversation is found by its last message's text and opened by tapping its title.
        Screens.rowContaining(history, "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        return Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
    }

    /** The chat's attachment button: the upload type picker it starts. */
    private static UploadTypePickerActivity openPicker(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // as Android does at the process's start: the manifest's providers (media files, Picasso.get()'s context)
        Robolectric.buildContentProvider(FileProvider.class).create();
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        Screens.click(activity, R.id.message_attachment_btn);
        // The attachment button's started activity is only recorded, so the picker is built from
        // that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(UploadTypePickerActivity.class, started).setup().get();
    }

    /** Attachment button, the picker's document button, and the system file picker handing back a file. */
    private static void pickDocument(MainActivity activity, String name, byte[] content) throws Exception {
        UploadTypePickerActivity picker = openPicker(activity);
        picker.findViewById(R.id.documentUpload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // A cache-directory file handed back as a plain file URI, unlike the content URI of the
        // video test.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content);
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Starts UploadService as Android does once the picker has asked for it. */
    private static void runUploadService(MainActivity activity) {
        Application app = activity.getApplication();
        Intent[] service = new Intent[1];
        Screens.waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);
    }

    /** The upload history's item still to upload, null when all are done (Room, read off the main thread). */
    private static UploadHistoryItem nextPendingUpload(MainActivity activity) {
        ApplicationEntryPoint app = (ApplicationEntryPoint) activity.getApplication();
        try {
            // get() blocks until the query finishes, and any failure becomes an AssertionError so
            // the test fails with its cause.
            return Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().uploadHistoryItemDao().getNextPending()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a row of the screen's list shows that view, and returns the row. */
    private static View rowShowing(View screen, int id) {
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            // Each poll re-reads the list and its laid-out children; a missing list only means not
            // yet.
            RecyclerView list = Screens.list(screen);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    // A later matching row overwrites an earlier one, so the last visible match is
                    // returned.
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
