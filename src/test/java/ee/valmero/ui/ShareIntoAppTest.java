/*
 * Checks that a share from another app resolves to UploadActivity and preselects the shared
 * picture. It also checks that a multi-item share with a wildcard type is refused with a toast and
 * no selection. Gallery, a provider registered in the test under the GALLERY authority, answers
 * the shared content URI. It maps the URI to a file that the test writes into the app's cache, so
 * the picker can read a file path from the returned row. The share intents are built from the same
 * authority, which is what routes their queries to Gallery.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ee.valmero.R;
import ee.valmero.ui.upload.MediaPickerFragment;
import ee.valmero.ui.upload.UploadActivity;

/** Another app shares pictures into Valmero: the system picks UploadActivity by its manifest filter. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    /**
     * Authority under which Gallery is registered. Both shared URIs are built from it, so the two
     * must match for a query to reach Gallery.
     */
    private static final String GALLERY = "com.example.gallery.media";

    /** The sharing app's provider: each URI is a file in the cache, as a MediaStore row (_id, _data). */
    public static class Gallery extends ContentProvider {
        /**
         * Answers any query with exactly one row in the requested projection. The DATA column gets
         * the absolute path of the cache file named by the URI's last segment, and every other
         * column gets 1. For a URI ending in rash.jpg, DATA holds the cache directory path
         * followed by rash.jpg.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.MediaColumns.DATA.equals(projection[i])
                        ? new File(getContext().getCacheDir(), uri.getLastPathSegment()).getAbsolutePath() : 1;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Reports the same image type for every URI, whatever its path.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aSharedPictureOpensTheUploadScreenWithItSelectedAndAMixedShareIsRefused() throws Exception {
        MainActivity activity = Screens.loggedInAsMari();
        // Creates Gallery under the authority, so content URIs carrying it resolve to this
        // provider inside the test process.
        Robolectric.buildContentProvider(Gallery.class).create(GALLERY);
        // Writes the file into the same cache directory that Gallery builds its paths from, so the
        // path it returns points at an existing file.
        Files.write(new File(activity.getCacheDir(), "rash.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + GALLERY + "/rash.jpg"));

        // Resolving through the package manager tests the manifest's intent filter itself, rather
        // than starting UploadActivity by class.
        ResolveInfo target = activity.getPackageManager().resolveActivity(share, 0);
        assertEquals(UploadActivity.class.getName(), target.activityInfo.name);
        // setup() takes the activity through create, start and resume with the share intent. After
        // that, the picker fragment is found in the R.id.upload container.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, share).setup().get();
        MediaPickerFragment picker = (MediaPickerFragment) upload.getSupportFragmentManager().findFragmentById(R.id.upload);
        // The shared item is selected asynchronously, so the test polls until the picker reports a
        // selection.
        Screens.waitUntil(picker::isAnyMediaItemSelected);

        ArrayList<Uri> mixed = new ArrayList<>();
        mixed.add(Uri.parse("content://" + GALLERY + "/rash.jpg"));
        Intent both = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, mixed);
        UploadActivity refused = Robolectric.buildActivity(UploadActivity.class, both).setup().get();
        assertEquals(activity.getString(R.string.media_picker_cant_upload_pictures_and_videos_together), ShadowToast.getTextOfLatestToast());
        assertTrue(!((MediaPickerFragment) refused.getSupportFragmentManager().findFragmentById(R.id.upload)).isAnyMediaItemSelected());
    }
}
