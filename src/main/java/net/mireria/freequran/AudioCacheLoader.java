/*
 * Runs on the IntentService worker thread, one request at a time: it reads the whole file into a
 * buffer, parses it with AudioCacheMap.fromJson and broadcasts the result with the default
 * category. Every reply, an error one included, carries the map, which stays empty unless parsing
 * succeeded.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote into the file FILENAME and answers LOADED with FILENAME
 * and the map as AUDIO_CACHE. A file not written yet loads as an empty map, so the service takes it
 * as its loaded file and saves into it later; a file that can't be read answers ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("net.mireria.freequran.extra.FILENAME");
		Intent reply = new Intent("net.mireria.freequran.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap cache = new AudioCacheMap();
		try
		{
			// Sized from the file's length so readFully fills it exactly; a missing file has
			// length 0, and openFileInput then throws FileNotFoundException.
			byte[] data = new byte[(int)getFileStreamPath(fileName).length()];
			DataInputStream in = new DataInputStream(openFileInput(fileName));
			try
			{
				in.readFully(data);
			}
			finally
			{
				in.close();
			}
			cache = AudioCacheMap.fromJson(new String(data, "UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			// Not written yet: the empty map is the answer.
		}
		catch (IOException | JSONException e)
		{
			// Only the action changes; the reply still goes out with FILENAME and the empty map.
			reply.setAction("net.mireria.freequran.AudioCacheLoader.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("net.mireria.freequran.extra.FILENAME", fileName);
		reply.putExtra("net.mireria.freequran.extra.AUDIO_CACHE", cache);
		sendBroadcast(reply);
	}
}
