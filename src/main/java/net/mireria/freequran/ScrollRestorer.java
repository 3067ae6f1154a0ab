/*
 * Keeps Audio149123 and its ScrollView until run, then applies the saved offset.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's vertical scroll to trackInfoScrollY. The horizontal position is
 * always set to 0.
 */
final class ScrollRestorer implements Runnable {
    final Audio149123 audio;
    final ScrollView view;

    ScrollRestorer(Audio149123 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // ScrollView clamps the offset to its content height, so running this before layout would
        // leave the view at the top.
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
