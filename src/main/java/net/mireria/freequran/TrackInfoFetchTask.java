/*
 * Reads tags off the UI thread with MediaMetadataRetriever and delivers them on the UI thread
 * through onPostExecute.
 */
package net.mireria.freequran;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URL and hands them to the listener; a track that can't be read
 * gives TrackInfo.empty(), and a cancelled task calls back nothing.
 */
final class TrackInfoFetchTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoLoader {
    private final TrackInfoCallback4 listener;

    TrackInfoFetchTask(TrackInfoCallback4 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload that takes headers accepts network URLs; the map adds no headers.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).build();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for a source it can't open, and any
            // runtime failure like that gives an empty TrackInfo.
            return TrackInfo.empty();
        } finally {
            try {
                // This runs after either return and frees the native retriever.
                retriever.release();
            } catch (IOException e) {
                // Since API 29 release() may throw; the tags have been read by then.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // AsyncTask does not call onPostExecute after a cancel, so a cancelled task never reaches
        // the listener.
        listener.onTrackInfo(info);
    }
}
