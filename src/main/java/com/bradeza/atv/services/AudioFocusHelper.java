package com.bradeza.atv.services;

import android.content.Context;
import android.media.AudioManager;

/**
 * A class that implements local behavior for granting and retaining audio focus.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{

    AudioManager mAudioManager;
    // The listener we were instantiated with.
    AudioFocusable mAudioFocusable;

    /**
     * Constructs an instance of @code{AudioFocusHelper} tied to the given
     * @code{AudioFocusable}.
     *
     * @param context        Context to use to fetch an @code{AudioManager}.
     * @param audioFocusable An @code{AudioFocusable} object that we will notify of
     *                       audio focus changes.
     */
    public AudioFocusHelper(Context context, AudioFocusable audioFocusable) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusable = audioFocusable;
    }

    /**
     * Requests permanent focus.
     *
     * @return true if the request was accepted, false otherwise.
     */
    public boolean requestFocus() {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED counts as refused, so callers see
        // false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.requestAudioFocus(this,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Abandons audio focus. Causes the previous focus owner, if any, to receive
     * focus.
     *
     * @return true if the focus was abandoned, false otherwise.
     */
    public boolean abandonFocus() {
        // True only when the platform reports the abandon request as granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A helper built with a null listener can still request and abandon focus; focus changes
        // are then dropped.
        if(mAudioFocusable==null){
            return;
        }
        // Codes not listed here, such as AUDIOFOCUS_GAIN_TRANSIENT, produce no callback.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusable.onGainedAudioFocus();
                break;
            // Only a duckable loss passes true; transient and permanent losses both pass false.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusable.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mAudioFocusable.onLostAudioFocus(false);
                break;
        }
    }
}
