/*
 * Each test reaches the physiotherapist provider's video through the UI with
 * watchPhysiotherapistVideo, which needs freshBackend to have run first, and builds the
 * VideoDefaultPlayerActivity that the tap starts. hostOpens then does what a device's media host
 * would do: it reads the uri and headers the VideoView was given and fetches them with OkHttp. The
 * test afterwards fires the VideoView's prepared or error listener by hand through its Robolectric
 * shadow. One test follows the prepared path; the other follows an error into
 * VideoFallbackPlayerActivity and shows that the fallback player is built from the same intent
 * extras.
 */
package ee.valmero.ui.booking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import ee.valmero.R;
import ee.valmero.model.VideoItemData;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;
import ee.valmero.ui.video.VideoDefaultPlayerActivity;
import ee.valmero.ui.video.VideoFallbackPlayerActivity;
import standin.backend.BackendStandIn;

/**
 * A provider's profile video, from the provider card's "watch video". Robolectric's VideoView plays
 * nothing, so the test is its host's media player: it opens the stream the app handed the view
 * (uri and headers) at the backend stand-in and reports prepared or an error to the app's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderVideoTest {

    /**
     * This is the prefix of the request line the backend records for the stream: the video uuid
     * with .mp4, then JSESSIONID as a path parameter. The session value is left off so that
     * startsWith matches any session.
     */
    private static final String STREAM = "GET /rest/post/video/vid/stream/a3f1c9e2-7b4d-4e6a-9c1f-2d8e5b6a7c40.mp4;JSESSIONID=";

    @Test
    public void watchVideoOnAProviderCardStreamsTheVideoWithTheSessionAndPlaysItWhenPrepared() throws Exception {
        // The backend is kept so its recorded requests can be checked after the stream is fetched.
        BackendStandIn backend = Screens.freshBackend();
        VideoDefaultPlayerActivity player = watchPhysiotherapistVideo();
        VideoView video = player.findViewById(R.id.video_detail_view);
        // The shutter covers the video view until the prepared callback arrives.
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_shutter).getVisibility());

        // The path is relative to the working directory, so the test expects to run from the
        // project root; the streamed bytes must equal the seed file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/standin/backend/seed-video.mp4")), hostOpens(video));
        // This runs after hostOpens because that call is what sends the request; the request list
        // is the failure message.
        assertTrue(backend.requests().toString(), backend.requests().stream().anyMatch(r -> r.startsWith(STREAM)));
        // Robolectric prepares nothing itself, so the prepared callback is fired by hand with a
        // bare MediaPlayer.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // START is the shadow's record that start() was called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.video_shutter).getVisibility());
    }

    @Test
    public void aPlatformPlayerErrorSwitchesToTheFallbackPlayerWhichPlaysTheSameStream() throws Exception {
        Screens.freshBackend();
        VideoDefaultPlayerActivity player = watchPhysiotherapistVideo();
        VideoView video = player.findViewById(R.id.video_detail_view);
        // The stream is still fetched, so the error comes after a real request just as on a
        // device; its bytes are not checked here.
        hostOpens(video);
        // The stream arrived, but the platform's decoder cannot play it.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        // Handling the error finishes the default player, and the next activity it started is
        // taken from its shadow.
        assertTrue(player.isFinishing());

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoFallbackPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The fallback player is built from that exact intent, so it receives the extras the
        // default player passed on.
        VideoFallbackPlayerActivity fallback = Robolectric.buildActivity(VideoFallbackPlayerActivity.class, next).setup().get();
        assertEquals("a3f1c9e2-7b4d-4e6a-9c1f-2d8e5b6a7c40", ((VideoItemData) next.getParcelableExtra("video_data")).getUuid());
        // The host gives the texture view its surface once the window is drawn.
        TextureView texture = fallback.findViewById(R.id.video_detail_view);
        // The surface callback is fired by hand with texture name 0 and a 1280×720 size, since
        // Robolectric draws no window.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        Screens.waitUntil(() -> true);
        // The player screen stays, without the "cannot be played" message.
        assertFalse(fallback.isFinishing());
        assertFalse(ShadowToast.showedToast(fallback.getString(R.string.videos_play_fail)));
    }

    /** Services → scheduled → Physiotherapist → the Põld Physio card opened → "watch video": the player it starts. */
    private static VideoDefaultPlayerActivity watchPhysiotherapistVideo() {
        MainActivity activity = Screens.loggedInAsMari();
        View categories = Screens.tapUntil(activity, R.id.service3, BookingStepSelectCategoryFragment.class).requireView();
        BookingPaymentTest.waitRow(categories, R.id.categories, "Physiotherapist").findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        // The card is tapped open (again, should the list bind anew meanwhile) until its "watch video" shows.
        Screens.waitUntil(() -> {
            // rowWith returns null while the list has no row for F30004 yet, and the lambda then
            // just waits.
            View card = BookingPaymentTest.rowWith(providers.findViewById(R.id.serviceProviders), "F30004");
            if (card != null && card.findViewById(R.id.watchVideoText).isShown()) {
                // performClick returns true when a click listener ran, which ends the wait.
                return card.findViewById(R.id.watchVideoText).performClick();
            }
            // Clicking the card opens it, but `&& false` keeps the lambda reporting not done, so
            // the next poll looks for the now-visible link.
            return card != null && card.performClick() && false;
        });
        // The player is an activity, so it is taken from Robolectric's started-activity record and
        // built with setup(), which brings it to resumed and visible.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDefaultPlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VideoDefaultPlayerActivity.class, started).setup().get();
    }

    /** What the host's media player does with the view's uri and headers: reads the stream (200 video/mp4 expected). */
    private static byte[] hostOpens(VideoView video) throws Exception {
        // mUri and mHeaders are private VideoView fields that setVideoURI fills, so they are read
        // by reflection.
        Uri uri = ReflectionHelpers.getField(video, "mUri");
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        // try-with-resources closes the response; the body is read in full before that happens.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(uri.toString()).headers(Headers.of(headers)).build()).execute()) {
            assertEquals(200, r.code());
            assertEquals("video/mp4", r.header("Content-Type"));
            return r.body().bytes();
        }
    }
}
