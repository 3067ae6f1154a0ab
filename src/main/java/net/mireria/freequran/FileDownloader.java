/*
 * Runs as an IntentService: each start intent is queued and handled on one worker thread, after
 * onStartCommand has seen it on the main thread. The two threads share downloadingUri and
 * cancelled, both volatile, so a CANCEL seen on the main thread stops the copy loop of the running
 * download. Every reply is a broadcast carrying FROM_URI. A failed or cancelled download deletes
 * its partial file.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into the file TO_PATH, one request at a time, and answers with the
 * broadcasts DOWNLOADING, DOWNLOADED, CANCELLED or ERROR. Without OVERWRITE a file already at
 * TO_PATH is kept and answered as DOWNLOADED. An answer whose content type is in
 * UNACCEPTABLE_MIME_TYPES is refused with an ERROR. The CANCEL action is taken in onStartCommand,
 * since the queue would only reach it after the running download.
 */
public class FileDownloader extends IntentService
{
	/**
	 * The uri the worker is downloading now; a CANCEL for any other uri is ignored.
	 */
	private volatile String downloadingUri;
	private volatile boolean cancelled;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * Builds a reply in the default category that carries the source uri, which receivers use to
	 * tell downloads apart.
	 */
	private static Intent reply(String action, String fromUri)
	{
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mireria.freequran.extra.FROM_URI", fromUri);
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Only the download now running can be cancelled, because the flag is reset when each
		// download starts.
		if ("net.mireria.freequran.FileDownloader.action.CANCEL".equals(intent.getAction())
				&& intent.getStringExtra("net.mireria.freequran.extra.FROM_URI").equals(downloadingUri))
			cancelled = true;
		// The intent is still queued, so onHandleIntent also receives a CANCEL and returns at
		// once.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A CANCEL request has done its work in onStartCommand.
		if (intent.getAction() != null)
			return;
		String fromUri = intent.getStringExtra("net.mireria.freequran.extra.FROM_URI");
		String toPath = intent.getStringExtra("net.mireria.freequran.extra.TO_PATH");
		File file = new File(toPath);
		// An existing file without OVERWRITE skips straight to the DOWNLOADED reply at the end.
		if (!file.exists() || intent.getBooleanExtra("net.mireria.freequran.extra.OVERWRITE", false))
		{
			// Set before the connection opens, so a CANCEL that arrives during the connect already
			// matches.
			downloadingUri = fromUri;
			cancelled = false;
			try
			{
				HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
				String accept = intent.getStringExtra("net.mireria.freequran.extra.ACCEPT_HEADER");
				if (accept != null)
					connection.setRequestProperty("Accept", accept);
				// Any status other than 200 becomes an IOException and takes the ERROR path below.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra("net.mireria.freequran.extra.UNACCEPTABLE_MIME_TYPES");
				// Only the media type before any parameters is compared, so "audio/mpeg;
				// charset=x" is checked as "audio/mpeg". Both the header and the extra may be
				// absent.
				if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim()))
					throw new IOException("Unacceptable content type " + type);
				// DOWNLOADING goes out only after the checks pass, so a refused answer never
				// announces a start.
				sendBroadcast(reply("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADING", fromUri)
						.putExtra("net.mireria.freequran.extra.TO_PATH", toPath));
				// The cache folder is the one getExternalCacheDir gives; from Android 11 on only the
				// system creates it, when asked for it here.
				getExternalCacheDir();
				InputStream in = connection.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					// The flag is checked before each read, so a cancel stops the copy within one
					// 8192-byte buffer; the loop then ends as if the stream had run out.
					for (int count; !cancelled && (count = in.read(buffer)) != -1; )
						out.write(buffer, 0, count);
				}
				finally
				{
					// Closing in finally leaves no open stream on the file that the error or
					// cancel path then deletes.
					out.close();
					connection.disconnect();
				}
			}
			catch (IOException e)
			{
				// The partial file is removed so that a later request without OVERWRITE does not
				// take it as finished.
				file.delete();
				sendBroadcast(reply("net.mireria.freequran.FileDownloader.broadcast.ERROR", fromUri)
						.putExtra("net.mireria.freequran.extra.ERROR_MESSAGE", e.getMessage()));
				return;
			}
			// Checked after the streams are closed: a cancelled copy deletes the file and answers
			// CANCELLED instead of DOWNLOADED.
			if (cancelled)
			{
				file.delete();
				sendBroadcast(reply("net.mireria.freequran.FileDownloader.broadcast.CANCELLED", fromUri));
				return;
			}
		}
		// AUTOPLAY is passed through from the request.
		sendBroadcast(reply("net.mireria.freequran.FileDownloader.broadcast.DOWNLOADED", fromUri)
				.putExtra("net.mireria.freequran.extra.TO_PATH", toPath)
				.putExtra("net.mireria.freequran.extra.AUTOPLAY", intent.getBooleanExtra("net.mireria.freequran.extra.AUTOPLAY", false)));
	}
}
