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
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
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

    @Test
    public void aDocumentPickedInTheChatIsUploadedShowsInTheChatAndCanBeDownloaded() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        byte[] pdf = "%PDF-1.4 blood test results".getBytes(StandardCharsets.UTF_8);

        pickDocument(activity, "lab-results.pdf", pdf);
        runUploadService(activity);

        View row = rowContaining(chat, "lab-results.pdf");
        Screens.waitUntil(() -> nextPendingUpload(activity) == null);
        row.findViewById(R.id.message_text_view_content).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri url = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        try (InputStream in = new URL(url.toString()).openStream()) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        assertEquals(1, backend.requests().stream().filter(r -> r.matches("POST /rest/chat/post/\\d+/document")).count());
    }

    @Test
    public void anUploadWhoseConnectionDropsStaysInTheHistoryAsFailedAndNoPostShows() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        backend.dropUploads(true);

        pickDocument(activity, "x-ray.pdf", "%PDF x-ray".getBytes(StandardCharsets.UTF_8));
        runUploadService(activity);

        Screens.waitUntil(() -> nextPendingUpload(activity) != null && "FAILED".equals(nextPendingUpload(activity).getStatus()));
        assertFalse(Screens.texts(chat).toString(), Screens.texts(chat).toString().contains("x-ray.pdf"));
    }

    static View openChatWithDrKask(MainActivity activity) {
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        rowContaining(history, "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        return Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
    }

    /** Attachment button, the picker's document button, and the system file picker handing back a file. */
    private static void pickDocument(MainActivity activity, String name, byte[] content) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Screens.click(activity, R.id.message_attachment_btn);
        Intent started = shadowOf(activity).getNextStartedActivity();
        UploadTypePickerActivity picker = Robolectric.buildActivity(UploadTypePickerActivity.class, started).setup().get();
        picker.findViewById(R.id.documentUpload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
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
            return Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().uploadHistoryItemDao().getNextPending()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a row of the screen's list shows a text containing that text, and returns the row. */
    static View rowContaining(View screen, String text) {
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            RecyclerView list = findList(screen);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).toString().contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView r = findList(((ViewGroup) view).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }
}
