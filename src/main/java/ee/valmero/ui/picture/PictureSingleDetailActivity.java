/*
 * Shows one picture full screen, loaded with Picasso either from a web address or from a local
 * file path that arrives in the starting intent under a single extra. Callers use startActivity,
 * which puts the path into the intent. onCreate reads the path back before the fullscreen base
 * class sets up, then picks how to load it from the string's prefix. The three overrides turn off
 * the base class's automatic and first-show hiding.
 */
package ee.valmero.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.ui.components.FullscreenActivity;

import java.io.File;

public class PictureSingleDetailActivity extends FullscreenActivity {

    protected ImageView imageView;

    private String fileUrl;

    private static final String EXTRA_PICTURES_DATA = "file_url";

    private static final boolean AUTO_HIDE = false;

    private static final int FIRST_HIDE_DELAY = 300;

    private static final boolean FIRST_HIDE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the path from the intent before the base class's onCreate runs, so fileUrl is
        // already set for everything after it.
        initStartingData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_single);
        imageView = findViewById(R.id.single_picture);

        // Any string starting with "http", "https" included, is parsed as a URI; anything else is
        // read as a filesystem path, so "/sdcard/pic.jpg" goes through new File.
        if (fileUrl.startsWith("http")) {
            Picasso.get().load(Uri.parse(fileUrl)).into(imageView);
        } else {
            Picasso.get().load(new File(fileUrl)).into(imageView);
        }
    }

    private void initStartingData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fileUrl = bundle.getString(EXTRA_PICTURES_DATA);
        }
    }

    /**
     * Entry point for other screens: builds the explicit intent, attaches the path and starts this
     * activity from the given context.
     */
    public static void startActivity(Context context, String fileUrl) {
        Intent intent = new Intent(context, PictureSingleDetailActivity.class);
        putDataToStartingIntent(fileUrl, intent);
        context.startActivity(intent);
    }

    private static void putDataToStartingIntent(String fileUrl, Intent intent) {
        intent.putExtra(EXTRA_PICTURES_DATA, fileUrl);
    }
    @Override
    protected int getFirstHideDelay() {
        return FIRST_HIDE_DELAY;
    }

    @Override
    protected boolean isUiAutoHidden() {
        return AUTO_HIDE;
    }

    @Override
    protected boolean isHiddenAfterFirstShow() {
        return FIRST_HIDE;
    }
}
