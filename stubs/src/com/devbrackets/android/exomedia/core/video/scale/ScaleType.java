/*
 * Stand-in for ExoMedia 4's ScaleType (see ui.widget.VideoView): the one type the players use.
 */
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Holds only FIT_CENTER, where ExoMedia's enum has more scale types.
 */
public enum ScaleType {
    FIT_CENTER
}
