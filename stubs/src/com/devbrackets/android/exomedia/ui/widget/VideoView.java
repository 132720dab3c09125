/*
 * Stand-in for ExoMedia 4's VideoView, which is not served (ExoMedia 5 is another API). The
 * playback is the host's own android.widget.VideoView: URI, start, pause, seek, position and
 * duration come from it, and its prepared, error and completion events reach the ExoMedia-style
 * listeners the screens set. Only the members that the players call are added.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * This extends Android's VideoView, where ExoMedia's VideoView is a RelativeLayout, so every
 * method of the host view can be called on it as well.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The host view always measures itself from the video's aspect ratio, so there is nothing to
     * switch.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * The host view always fits the whole video inside its bounds, which is FIT_CENTER, the only
     * type the players ask for.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(player -> listener.onPrepared());
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener((player, what, extra) ->
                listener.onError(new IOException("Media error " + what + " (" + extra + ")")));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(player -> listener.onCompletion());
    }
}
