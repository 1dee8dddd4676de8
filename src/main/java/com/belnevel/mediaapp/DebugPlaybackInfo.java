package com.belnevel.mediaapp;

import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.util.DebugTextViewHelper;

/**
 * Keeps the debug overlay's TextView updated with the player's state, format and decoder counters.
 */
class DebugPlaybackInfo extends DebugTextViewHelper
{
    /**
     * Only binds the player and the view; the text starts updating when start() is called and
     * stops with stop().
     */
    DebugPlaybackInfo(ExoPlayer player, TextView textView)
    {
        super(player, textView);
    }
}
