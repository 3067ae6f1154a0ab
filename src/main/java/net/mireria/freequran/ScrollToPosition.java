/*
 * Runnable that scrolls the given ScrollView to an Audio149207's saved vertical offset
 * trackInfoScrollY, with x kept at 0.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final Audio149207 audio;
    final ScrollView view;

    ScrollToPosition(Audio149207 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
