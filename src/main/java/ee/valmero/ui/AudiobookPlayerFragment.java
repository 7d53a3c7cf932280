/*
 * Plays the children of the audiobook collection that the digital resource controller has
 * selected, one at a time, with a play/pause toggle, previous/next buttons and a seek bar.
 * onCreateView picks the starting child, wires the controls and calls playAudio. playAudio creates
 * a MediaPlayer, prepares it asynchronously and, once it is ready, starts it and has a one-thread
 * executor post the position to the seek bar every second. The seek bar listener formats the
 * elapsed/total hint and also detects the end of a track, which sends a FINISHED event, releases
 * the player and, when playAll is set, moves on. A null mediaPlayer means no track is loaded, and
 * clearMediaPlayer restores that state.
 */
package ee.valmero.ui;

import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.squareup.picasso.Callback;

import ee.valmero.R;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.digital.resource.DigitalResourceEvent;
import ee.valmero.model.digital.resource.DigitalResourceFile;
import ee.valmero.model.enums.DigitalResourceEventType;
import ee.valmero.ui.loader.LoadingView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudiobookPlayerFragment extends AbstractBaseFragment {

    public static final String TAG = AudiobookPlayerFragment.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    /**
     * Set to true only by a user pause in playAudio and back to false on start or creation; the
     * seek bar listener reads "not playing and not paused" as the end of the track.
     */
    private boolean paused = false;
    private SeekBar seekBar;
    private TextView seekBarHint;
    private ImageView togglePlayIcon;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private View loadingContainer;
    private View contentContainer;
    private DigitalResource selectedAudioBook;
    /**
     * Index into the collection's children; the guards in playPreviousAudio and playNextAudio keep
     * it between 0 and size - 1.
     */
    private int selectedItemNumber;
    private TextView titleView;
    /**
     * With a single thread, each prepared track's polling task waits in the queue until the
     * earlier one has returned.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Holds the last event request; sendDigitalResourceEvent sends nothing while it is still
     * undisposed.
     */
    private DisposableObserver<?> eventSubscription;

    public static AudiobookPlayerFragment newInstance() {
        return new AudiobookPlayerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audiobook_player, container, false);
        bindBackButton(view);
        // The loading view stays up until the seek bar listener sees positive progress from a
        // playing player and swaps loadingContainer for contentContainer.
        LoadingView loadingView = view.findViewById(R.id.loadingView);
        loadingView.show();
        loadingContainer = view.findViewById(R.id.loadingContainer);
        contentContainer = view.findViewById(R.id.contentContainer);

        DigitalResource audiobookCollection = getDigitalResourceController().getSelectedAudioBook();
        // With no selected collection the fragment pops itself and returns the view without wiring
        // any controls, so the view fields stay null.
        if (audiobookCollection == null) {
            NavHostFragment
                    .findNavController(this)
                    .popBackStack();
            return view;
        }
        // getSelected is a boxed index; null starts at the first child, and the index must fall
        // within the children list.
        if (audiobookCollection.getSelected() != null) {
            selectedItemNumber = audiobookCollection.getSelected();
        } else {
            selectedItemNumber = 0;
        }
        selectedAudioBook = audiobookCollection.getChildren().get(selectedItemNumber);
        View iconViewContainer = view.findViewById(R.id.audiobookIconContainer);
        // Once Picasso succeeds or fails, the icon container is shown; with no URL its visibility
        // is left as the layout sets it.
        if (audiobookCollection.getIconUrl() != null && !audiobookCollection.getIconUrl().isEmpty()) {
            ImageView audiobookIcon = view.findViewById(R.id.audiobookIcon);
            getPicasso()
                    .load(Uri.parse(audiobookCollection.getIconUrl()))
                    .into(audiobookIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            iconViewContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Failed loading audiobook icon", e);
                            iconViewContainer.setVisibility(View.VISIBLE);
                        }
                    });
        }

        titleView =  view.findViewById(R.id.audiobookTitle);
        // The translation's description takes precedence over the resource's own description, the
        // same rule the previous/next handlers use.
        titleView.setText(selectedAudioBook.getTranslation() != null
                ? selectedAudioBook.getTranslation().getDescription()
                : selectedAudioBook.getDescription());
        seekBarHint = view.findViewById(R.id.seekBarHint);
        // Until the player is prepared, the hint shows "0:00" and the duration string stored on
        // the chosen file; the onPrepared handler then replaces it with the measured duration.
        String resourceFileDuration = getResourceFileDuration(selectedAudioBook);
        if (resourceFileDuration != null && !resourceFileDuration.isEmpty()) {
            seekBarHint.setText(getString(R.string.simple_separator, "0:00", resourceFileDuration));
        }

        togglePlayIcon = view.findViewById(R.id.togglePlayIcon);
        nextIcon = view.findViewById(R.id.nextIcon);
        previousIcon = view.findViewById(R.id.previousIcon);

        // With one child the navigation buttons are hidden; otherwise the ends are greyed, e.g.
        // with 3 children and index 2, 2 + 1 == 3 greys next.
        if (audiobookCollection.getChildren().size() == 1) {
            nextIcon.setVisibility(View.GONE);
            previousIcon.setVisibility(View.GONE);
        } else {
            if (selectedItemNumber == 0) {
                previousIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
            }
            if (audiobookCollection.getChildren().size() == selectedItemNumber + 1) {
                nextIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
            }
        }

        //if clicked play icon, toggle audio playback
        togglePlayIcon.setOnClickListener(view1 -> playAudio(getResourceFileUrl(selectedAudioBook)));
        nextIcon.setOnClickListener(view1 -> playNextAudio(audiobookCollection));
        previousIcon.setOnClickListener(view1 -> playPreviousAudio(audiobookCollection));

        //handles seekbar seek event
        seekBar = view.findViewById(R.id.audiobookProgress);
        // The seek bar's max is the track duration in milliseconds, so progress is a position in
        // milliseconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarHint.setVisibility(View.VISIBLE);
                // The first positive progress from a playing player ends the loading state.
                if (progress > 0 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    loadingContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                // End of track: the poller posts a final positive position after playback stops
                // without a user pause. Clearing the player before setProgress(0) makes the nested
                // callback take the null branch, so the hint written here stays as "0:00" over the
                // total.
                if (progress > 0 && !paused && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    sendDigitalResourceEvent(DigitalResourceEventType.FINISHED);
                    int totalDuration = mediaPlayer.getDuration();
                    int totalMinutes = totalDuration / 60000;
                    // Example: 185000 ms gives 185000 / 60000 = 3 minutes and (185000 - 180000) /
                    // 1000 = 5 seconds, shown as "3:05".
                    int totalSeconds = (totalDuration - (totalMinutes * 60000)) / 1000;
                    seekBarHint.setText(getString(R.string.simple_separator, "0:00", totalMinutes + ":" + (totalSeconds < 10 ? "0" + totalSeconds : totalSeconds)));
                    clearMediaPlayer();
                    seekBar.setProgress(0);
                    togglePlayIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_play));

                    //if we're looping, play all records
                    if (audiobookCollection.getPlayAll() != null && audiobookCollection.getPlayAll()) {
                        // On the last child playNextAudio does nothing, so the loop stops there.
                        playNextAudio(audiobookCollection);
                    }
                }
                if (mediaPlayer != null) {
                    int totalDuration = mediaPlayer.getDuration();
                    int totalMinutes = totalDuration / 60000;
                    int totalSeconds = (totalDuration - (totalMinutes * 60000)) / 1000;
                    // Example: progress 65000 gives 1 minute and 5 seconds, shown as "1:05".
                    int currentMinutes = progress / 60000;
                    int currentSeconds = (progress - (currentMinutes * 60000)) / 1000;
                    seekBarHint.setText(getString(R.string.simple_separator, currentMinutes + ":" + (currentSeconds < 10 ? "0" + currentSeconds : currentSeconds), totalMinutes + ":" + (totalSeconds < 10 ? "0" + totalSeconds : totalSeconds)));
                } else {
                    //if seekbar progress was active, we finished current audio, reset progress
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // The player seeks only when the drag ends, not at every intermediate progress
                    // value.
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
        // Playback starts as soon as the view is built, with no tap needed.
        playAudio(getResourceFileUrl(selectedAudioBook));
        return view;
    }

    /**
     * Does nothing on the first child. The current player is released before the index changes, so
     * the new child gets a fresh player from playAudio.
     */
    private void playPreviousAudio(DigitalResource audiobookCollection) {
        if (selectedItemNumber > 0) {
            resetMediaPlayer();
            selectedItemNumber--;
            selectedAudioBook = audiobookCollection.getChildren().get(selectedItemNumber);
            titleView.setText(selectedAudioBook.getTranslation() != null
                    ? selectedAudioBook.getTranslation().getDescription()
                    : selectedAudioBook.getDescription());
            playAudio(getResourceFileUrl(selectedAudioBook));
            if (selectedItemNumber == 0) {
                previousIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
            }
            // After a step back a later child always exists, so next returns to the accent colour.
            nextIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Mirror of playPreviousAudio: advances only while a later child exists, then greys next on
     * the last child and re-enables previous.
     */
    private void playNextAudio(DigitalResource audiobookCollection) {
        if (audiobookCollection.getChildren().size() > selectedItemNumber + 1) {
            resetMediaPlayer();
            selectedItemNumber++;
            selectedAudioBook = audiobookCollection.getChildren().get(selectedItemNumber);
            titleView.setText(selectedAudioBook.getTranslation() != null
                    ? selectedAudioBook.getTranslation().getDescription()
                    : selectedAudioBook.getDescription());
            playAudio(getResourceFileUrl(selectedAudioBook));
            if (audiobookCollection.getChildren().size() == selectedItemNumber + 1) {
                nextIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
            }
            previousIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * setProgress(0) runs after the player is cleared, so the listener sees a null player and only
     * resets progress.
     */
    public void resetMediaPlayer() {
        clearMediaPlayer();
        seekBar.setProgress(0);
        togglePlayIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_play));
    }

    /**
     * With an existing player the url is ignored and the call toggles pause and play; only with no
     * player does it load the url.
     */
    public void playAudio(String url) {
        try {
            //if a player exists, toggle between pause and play
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Marking the pause keeps the seek bar listener from treating this stop as the
                    // end of the track.
                    paused = true;
                    togglePlayIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_play));
                } else {
                    //if we were in pause mode, continue
                    mediaPlayer.start();
                    paused = false;
                    togglePlayIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_pause));
                }
                //new audio, let's create the player
            } else {
                // The pause icon appears at once, but the toggle stays disabled until onPrepared,
                // so taps cannot reach an unprepared player.
                mediaPlayer = new MediaPlayer();
                paused = false;
                togglePlayIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_pause));
                mediaPlayer.setDataSource(url);
                // prepareAsync() buffers off the main thread; the toggle waits until the source is
                // ready, and a failure, here or while preparing, releases the player.
                togglePlayIcon.setEnabled(false);
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with a completion callback.
                mediaPlayer.setOnErrorListener((player, what, extra) -> {
                    onPlaybackFailed();
                    return true;
                });
                mediaPlayer.setOnPreparedListener(player -> {
                    togglePlayIcon.setEnabled(true);
                    mediaPlayer.setLooping(false);
                    int totalDuration = mediaPlayer.getDuration();
                    // Sizing the seek bar to the duration in milliseconds is what makes progress
                    // values usable directly by seekTo and by the hint arithmetic.
                    seekBar.setMax(totalDuration);
                    int totalMinutes = this.mediaPlayer.getDuration() / 60000;
                    int totalSeconds = (totalDuration - (totalMinutes * 60000)) / 1000;

                    seekBarHint.setText(getString(R.string.simple_separator, "0:00", totalMinutes + ":" + (totalSeconds < 10 ? "0" + totalSeconds : totalSeconds)));

                    mediaPlayer.start();
                    // The poller runs only if playback has begun. It reads the position every
                    // second and ends when the player becomes null, the position reaches the
                    // duration, or any exception is thrown. While paused it keeps posting the same
                    // position.
                    executor.execute(() -> {
                        // Update the progress in seekbar
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int mCurrentPosition = mediaPlayer.getCurrentPosition();
                            int mTotalPosition = mediaPlayer.getDuration();
                            while (mediaPlayer != null && mCurrentPosition < mTotalPosition) {
                                try {
                                    Thread.sleep(1000);
                                    mCurrentPosition = mediaPlayer.getCurrentPosition();
                                } catch (Exception e) {
                                    return;
                                }
                                // The seek bar and its listener are updated on the main thread.
                                final int position = mCurrentPosition;
                                // The position is copied into a final local because the lambda
                                // posted to the main thread needs an effectively final value.
                                seekBar.post(() -> seekBar.setProgress(position));
                            }
                        }
                    });
                    // OPENED is sent once playback has actually started, not when the player is
                    // created.
                    sendDigitalResourceEvent(DigitalResourceEventType.OPENED);
                });
                // Both listeners are set before this call, because prepareAsync returns at once
                // and reports only through them.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // setDataSource throws here for an unusable source, including the null url returned
            // for a child without files.
            e.printStackTrace();
            onPlaybackFailed();
        }
    }

    /**
     * The toggle is re-enabled because the new-player path disabled it; the next tap then builds a
     * new player.
     */
    private void onPlaybackFailed() {
        resetMediaPlayer();
        togglePlayIcon.setEnabled(true);
        Toast.makeText(getActivity(), R.string.audiobook_play_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter carries any event type despite its name. While an earlier event is still
     * pending, a new one is dropped, e.g. a FINISHED that arrives before OPENED completes is never
     * sent. The event holds a DigitalResource with only the id set.
     */
    private void sendDigitalResourceEvent(DigitalResourceEventType openedBook) {
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            return;
        }
        DigitalResourceEvent event = new DigitalResourceEvent();
        DigitalResource digitalResource = new DigitalResource();
        digitalResource.setId(selectedAudioBook.getId());
        event.setDigitalResource(digitalResource);
        event.setEventType(openedBook);
        eventSubscription = getDigitalResourceController()
                .sendEvent(event)
                .subscribeWith(new DisposeOnCompleteObserver<DigitalResourceEvent>() {
                    @Override
                    public void onNext(@NonNull DigitalResourceEvent digitalResourceEvent) {
                        Log.d(TAG, "Digital resource event sent: " + openedBook.name());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed submitting digital resource event: " + openedBook.name(), e);
                    }
                });
    }

    /**
     * File choice order: device language first, then "en_GB", then the first file. Example: with
     * files in "et" and "en_GB" and a device language of "ru", the "en_GB" URL is returned.
     */
    private String getResourceFileUrl(DigitalResource child) {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        if (child.getFiles() != null) {
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals(deviceLanguage)) return file.getFileUrl();
            }
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals("en_GB")) return file.getFileUrl();
            }
            return child.getFiles().get(0).getFileUrl();
        }
        return null;
    }

    /**
     * Uses the same language order as getResourceFileUrl, so the pre-prepare hint describes the
     * file that will be played.
     */
    private String getResourceFileDuration(DigitalResource child) {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        if (child.getFiles() != null) {
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals(deviceLanguage)) return file.getDuration();
            }
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals("en_GB")) return file.getDuration();
            }
            return child.getFiles().get(0).getDuration();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Shutdown stops new polling tasks; clearing the player next makes a running poll loop see
        // null and stop.
        executor.shutdown();
        clearMediaPlayer();
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        super.onDestroy();
    }

    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field is the signal that playAudio and the seek bar listener use to mean
            // no player is loaded.
            mediaPlayer = null;
        }
    }
}
