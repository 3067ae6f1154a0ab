package net.mireria.freequran;

final class PlayTrackRunnableAlt implements Runnable {
    final Audio149221 audio;
    final AudioItem item;
    final LoadResult result;

    PlayTrackRunnableAlt(Audio149221 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

  @Override
  public final void run() {
      // Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before the dialog is
      // requested, and isNewHtml runs last.
      audio.removeDialog(3);
      Audio149221.applyStreamInfo(audio, item, result);
      Audio149221.resetTrackInfoScroll(audio);
      audio.showingTrackInfo = true;
      audio.showDialog(2);
      Audio149221.isNewHtml(audio, item.getUri());
    }
}
