/*
 * Reads the embedded tags of an audio asset off the main thread and reports them to a
 * TrackInfoCallback4. doInBackground takes an AssetFileDescriptor as its first parameter and uses
 * MediaMetadataRetriever to build a TrackInfo, or TrackInfo.empty() when the descriptor is null or
 * reading throws. onPostExecute passes the result to the listener unless the task was cancelled,
 * and onCancelled drops the listener so it is not called after a cancel.
 */
package net.mireria.freequran;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements MetadataCallback {

   /**
    * Not final because onCancelled nulls it; a null listener means results are discarded.
    */
   private TrackInfoCallback4 listener;

   // Reads title, artist (falling back to the album artist), album, year,
   // duration and genre; returns an empty result when reading fails.
   private static TrackInfo readMetadata(AssetFileDescriptor... descriptors){
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();

      // A null descriptor falls through to the empty result without touching the retriever's data
      // source.
      if(descriptors[0] != null) {
            try {
               // Offset and length restrict reading to this asset's slice of the file descriptor
               // rather than the whole underlying file.
               retriever.setDataSource(descriptors[0].getFileDescriptor(), 
                       descriptors[0].getStartOffset(), descriptors[0].getLength());
               // Returning inside try still runs the finally block, so the retriever is released
               // after every value has been read.
               return new TrackMetadataBuilder()
               .title(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
               )
               .artist(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null 
                  ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                  : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
               )
               .album(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
               )
               .year(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
               )
               .duration(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
               )
               .genre(
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)
               )
               .build();

            } catch (IllegalArgumentException e) {
               // Failures are logged, release still runs, and control falls through to the empty
               // result.
               e.printStackTrace();
            } catch(RuntimeException e) {
               e.printStackTrace();
            } finally {
               try {
                  retriever.release();
               } catch (IOException e) {
                  // Since API 29 release() may throw; the metadata has been read by then.
                  e.printStackTrace();
               }
            }
      }
      return TrackInfo.empty();
   }

@Override
protected final Object doInBackground(Object[] params) {
	// Only params[0] is used, and the cast means a non-descriptor argument throws
	// ClassCastException on the background thread.
	return readMetadata((AssetFileDescriptor)params[0]);
}

@Override
protected final void onCancelled() {
   listener = null;
}

@Override
protected final void onPostExecute(Object result) {
   TrackInfo trackInfo = (TrackInfo)result;

   // A null listener, set by onCancelled or passed to the constructor, makes the result go
   // unreported.
   if (!isCancelled() && listener != null)
      listener.onTrackInfo(trackInfo);

}

   public MetadataTask(TrackInfoCallback4 listener) {

      this.listener = listener;
   }
}
