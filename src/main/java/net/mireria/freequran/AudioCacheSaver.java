/*
 * Runs on the IntentService worker thread. The map arrives rebuilt from its parcelled JSON, so
 * toJson here writes the same text the sender's map held. The reply carries no map.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map as JSON into the file FILENAME in the app's files folder and answers
 * SAVED, or ERROR when writing fails, each with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("net.mireria.freequran.extra.AUDIO_CACHE");
		Intent reply = new Intent("net.mireria.freequran.AudioCacheSaver.broadcast.SAVED");
		try
		{
			// MODE_PRIVATE replaces any earlier contents of the file rather than appending to
			// them.
			OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try
			{
				out.write(cache.toJson().getBytes("UTF-8"));
			}
			finally
			{
				// Closed in finally, so a failed write still releases the stream before ERROR is
				// sent.
				out.close();
			}
		}
		catch (IOException e)
		{
			reply.setAction("net.mireria.freequran.AudioCacheSaver.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
