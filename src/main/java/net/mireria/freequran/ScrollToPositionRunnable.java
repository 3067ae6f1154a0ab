/*
 * Scrolls the track info view to the vertical offset saved in trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio149204 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(final Audio149204 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
