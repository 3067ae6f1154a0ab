/*
 * Restores the saved scroll position of Audio149196's track info ScrollView.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll to trackInfoScrollY. The horizontal position is always set to 0.
 */
final class ScrollToEndRunnable implements Runnable {
    final Audio149196 audio;
    final ScrollView view;

    ScrollToEndRunnable(Audio149196 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when run, so a value saved after posting still applies.
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
