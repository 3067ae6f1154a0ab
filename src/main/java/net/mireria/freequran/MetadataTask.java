package net.mireria.freequran;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads track metadata off the UI thread and hands it to the listener unless the task was
 * cancelled first.
 */
public final class MetadataTask extends AsyncTask implements MetadataCallback {

   private TrackInfoCallback4 listener;

   // Reads title, artist (falling back to the album artist), album, year,
   // duration and genre; returns an empty result when reading fails.
   private static TrackInfo readMetadata(AssetFileDescriptor... aassetfiledescriptor){
      MediaMetadataRetriever metadataretriever = new MediaMetadataRetriever();

      // Only the first descriptor is used, and a null one gives the empty result.
      if(aassetfiledescriptor[0] != null) {
            try {
               // Offset and length limit reading to this descriptor's slice, so an asset stored
               // inside a larger file reads correctly.
               metadataretriever.setDataSource(aassetfiledescriptor[0].getFileDescriptor(), 
                       aassetfiledescriptor[0].getStartOffset(), aassetfiledescriptor[0].getLength());
               return new TrackMetadataBuilder()
               .title(
                  metadataretriever.extractMetadata(7)
               )
               .artist(
                  metadataretriever.extractMetadata(2) != null 
                  ? metadataretriever.extractMetadata(2)
                  : metadataretriever.extractMetadata(13)
               )
               .album(
                  metadataretriever.extractMetadata(1)
               )
               .year(
                  metadataretriever.extractMetadata(8)
               )
               .duration(
                  metadataretriever.extractMetadata(9)
               )
               .genre(
                  metadataretriever.extractMetadata(6)
               )
               .build();

            } catch (IllegalArgumentException illegalargumentexception) {
               illegalargumentexception.printStackTrace();
            } catch(RuntimeException runtimeexception) {
               runtimeexception.printStackTrace();
            } finally {
               // Runs on every path, including after the successful return, so the retriever is
               // always released.
               try {
                  metadataretriever.release();
               } catch (IOException ioexception) {
                  // Since API 29 release() may throw; the metadata has been read by then.
                  ioexception.printStackTrace();
               }
            }
      }
      return TrackInfo.empty();
   }

@Override
protected final Object doInBackground(Object[] paramsObjects) {
	return readMetadata((AssetFileDescriptor)paramsObjects[0]);
}

@Override
protected final void onCancelled() {
   // Dropping the listener on cancel means no later result can reach it.
   listener = null;
}

@Override
protected final void onPostExecute(Object objTrackInfo) {
   TrackInfo trackInfo = (TrackInfo)objTrackInfo;

   if (!isCancelled() && listener != null)
      listener.onTrackInfo(trackInfo);

}

   public MetadataTask(TrackInfoCallback4 trackinfocallback4) {

      listener = trackinfocallback4;
   }
}
