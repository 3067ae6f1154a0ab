/*
 * Runnable that scrolls the given ScrollView to an Audio149215's saved vertical offset
 * trackInfoScrollY, with x kept at 0.
 */
package net.mireria.freequran;

import android.widget.ScrollView;

final class ScrollToPositionAlt implements Runnable {
    final Audio149215 audio;
    final ScrollView view;

    ScrollToPositionAlt(Audio149215 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

  @Override
  public final void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
    }
}
