package com.bradeza.atv.services;

/**
 * AudioFocusHelper maps platform focus codes onto these two calls; canDuck is true only for
 * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
 */
public interface AudioFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     *
     * @param canDuck True if audio was lost only transiently and the player
     *                is allowed to "duck" (lower its volume) rather than stop
     *                playing altogether.
     */
    public void onLostAudioFocus(boolean canDuck);
}
