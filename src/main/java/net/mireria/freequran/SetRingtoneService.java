/*
 * Each request runs on IntentService's worker thread, one at a time, so the copy and the media
 * store writes stay off the UI thread. The audio is streamed straight from its source into a new
 * media store entry, and that entry's URI then becomes the system default for the chosen type.
 */
package net.mireria.freequran;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm sound (RINGTONE_TYPE): the
 * bundled asset under AUDIO_FOLDER, or the file at the item's URL, is entered in the media store
 * in the shared folder for that type (Ringtones, Notifications, Alarms), written there and set as
 * the default. Answers with the broadcast RINGTONE_SET, or ERROR when the file can't be read or
 * written.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra("net.mireria.freequran.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("net.mireria.freequran.SetRingtoneService.AUDIO_FOLDER");
		// Without a RINGTONE_TYPE extra, the track becomes the ringtone.
		int type = intent.getIntExtra("net.mireria.freequran.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// The result starts as success, and only the IOException catch changes it.
		String result = "net.mireria.freequran.SetRingtoneService.RINGTONE_SET";
		// An asset is opened as the folder plus the item's URI, so folder a and uri b.mp3 give
		// a/b.mp3; any other item is read from its URL. The stream is closed when the block ends.
		try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri()) : new URL(item.getUri()).openStream())
		{
			// Example: a uri ending in tracks/b.mp3 gives the display name b.mp3, and its
			// extension mp3 is used for the MIME lookup.
			String name = Uri.parse(item.getUri()).getLastPathSegment();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE,
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
			// Any type other than ringtone or notification goes to the Alarms folder.
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			// The entry is created first so that there is a URI to open for writing.
			Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = getContentResolver().openOutputStream(sound))
			{
				FileUtils.copy(in, out);
			}
			// The default is set only after the copy has finished, so a failed copy never becomes
			// the default.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
		}
		catch (IOException e)
		{
			result = "net.mireria.freequran.SetRingtoneService.ERROR";
		}
		Intent broadcast = new Intent(result);
		// A receiver's filter must list CATEGORY_DEFAULT, because every category of an intent has
		// to be in the filter for it to match.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
