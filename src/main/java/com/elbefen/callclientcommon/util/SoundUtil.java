/*
 * Static helpers around the system AudioManager and one shared MediaPlayer used for looping call
 * tones. Ringtone and ringback both go through startSound into the same player field, and
 * stopRingTone releases it whatever it was playing. The other methods read or set microphone mute,
 * speakerphone, voice-call volume and audio focus.
 */
package com.elbefen.callclientcommon.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.elbefen.callclientcommon.R;

import java.io.IOException;

public class SoundUtil {
    private static final String TAG = SoundUtil.class.getSimpleName();
    /**
     * The only player for all tones. It is non-null only while a tone is loaded, and stopRingTone
     * resets it to null.
     */
    private static MediaPlayer player;

    public static void startSound(Context context, int soundResource, int streamType) {
        // If a player already exists, soundResource and streamType are ignored and the loaded tone
        // restarts, so stopRingTone must run in between to switch from ring to ringback.
        if (player == null) {
            player = createMediaPlayer(context, soundResource, streamType);
        }
        if (player != null) {
            player.setLooping(true);
            player.start();
        } else {
            Log.e(TAG, "Ringtone was null, you will hear silence");
        }
    }

    private static MediaPlayer createMediaPlayer(Context context, int soundResource, int streamType) {
        try {
            final AssetFileDescriptor descriptor =
                    context.getResources().openRawResourceFd(soundResource);
            // A null descriptor yields no player, and startSound then logs and plays nothing.
            if (descriptor == null) {
                return null;
            }

            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor may be closed as soon as setDataSource has returned.
            descriptor.close();
            player.setAudioStreamType(streamType);
            // Prepares synchronously, so startSound can start the returned player at once.
            player.prepare();
            return player;

        } catch (IOException e) {
            Log.w(TAG, "createMediaPlayer: " + e);
            return null;
        }
    }

    public static void startRingTone(Context context) {
        // The incoming ring uses the notification stream, while ringback below uses the voice-call
        // stream.
        startSound(context, R.raw.ring, AudioManager.STREAM_NOTIFICATION);
    }

    public static void startRingbackTone(Context context) {
        startSound(context, R.raw.ringback, AudioManager.STREAM_VOICE_CALL);
    }

    public static void stopRingTone() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public static void setToSpeakerphone(Context context) {
        setSpeakerphone(context, true);
    }

    public static void setSpeakerphone(Context context, boolean isSpeakerphoneOn) {
        Log.d(TAG, "Set call volume to max");
        AudioManager mAudio = getAudioManager(context);
        // Every call pins voice-call volume at its maximum before switching the speaker; the flag
        // 0 shows no volume UI.
        mAudio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        mAudio.setSpeakerphoneOn(isSpeakerphoneOn);
    }

    /**
     * @return returns if speakerphone is on
     */
    public static boolean toggleSpeakerphone(Context context) {
        Log.d(TAG, "Set call volume to max");
        AudioManager mAudio = getAudioManager(context);
        mAudio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        boolean prev = mAudio.isSpeakerphoneOn();
        mAudio.setSpeakerphoneOn(!prev);
        // Returns the new state: if the speaker was off before, this returns true.
        return !prev;
    }

    public static void setMicrophone(Context context, boolean on) {
        Log.d(TAG, "Mute microphone: " + !on);
        AudioManager mAudio = getAudioManager(context);
        // The parameter is inverted here: on=true clears the mute.
        mAudio.setMicrophoneMute(!on);
    }

    public static boolean isMicrophoneMute(Context context) {
        return getAudioManager(context).isMicrophoneMute();
    }

    public static boolean isSpeakerPhoneOn(Context context) {
        return getAudioManager(context).isSpeakerphoneOn();
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return getAudioManager(context).isWiredHeadsetOn();
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        AudioManager am = getAudioManager(context);
        // Request audio focus for playback
        int result = am.requestAudioFocus(afChangeListener,
                // Use the voice call stream.
                AudioManager.STREAM_VOICE_CALL,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // True only for AUDIOFOCUS_REQUEST_GRANTED; a failed or delayed request gives false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        getAudioManager(context).abandonAudioFocus(afChangeListener);
    }
}
