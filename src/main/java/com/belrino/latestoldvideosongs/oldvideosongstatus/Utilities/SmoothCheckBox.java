/*
 * Wraps the platform check-change listener so callers receive this typed view instead of a
 * CompoundButton.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of the saved video rows. Its listener is told which SmoothCheckBox changed.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // This overload takes its own listener type; null clears the platform listener instead of
        // installing a wrapper around nothing.
        super.setOnCheckedChangeListener(listener == null ? null
                : (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
