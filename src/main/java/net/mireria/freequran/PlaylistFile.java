/*
 * Saves and loads a playlist as one JSON object. write serialises the tracks, settings, current
 * index and play order together with a savedAt stamp. open reads and parses the whole file and
 * takes the stamp, and readPlaylist then rebuilds a Playlist from the parsed object. The public
 * volatile state is shared with the thread that cancels; setState never overwrites CANCELLED, so a
 * step that ends or fails after a cancel still reports cancelled. Reads and writes go in chunks of
 * 4096 characters, so the cancel check runs between chunks.
 */
package net.mireria.freequran;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * One read or one write of a playlist file, JSON in the app's files dir. The file keeps the time
 * it was saved. Another thread cancels the step by setting state to CANCELLED: a cancelled read
 * returns with isCancelled(), a cancelled write throws InterruptedIOException.
 */
public class PlaylistFile
{
	private static final int CHUNK = 4096;

	/**
	 * It is IDLE until a step starts, then READING or WRITING, then DONE, FAILED or CANCELLED.
	 */
	public volatile CancelState state = CancelState.IDLE;
	/** When the file read by open was saved, in milliseconds since the epoch. */
	public long lastModified;
	private final Playlist playlist;
	/**
	 * Set only when open has parsed a file, and readPlaylist reads it, so open must succeed first.
	 */
	private JSONObject json;

	/**
	 * For reading: open, then readPlaylist.
	 */
	public PlaylistFile()
	{
		this(null);
	}

	/**
	 * For writing playlist.
	 */
	public PlaylistFile(Playlist playlist)
	{
		this.playlist = playlist;
	}

	public boolean isReading()
	{
		return state == CancelState.READING;
	}

	public boolean isWriting()
	{
		return state == CancelState.WRITING;
	}

	public boolean isCancelled()
	{
		return state == CancelState.CANCELLED;
	}

	public boolean hasFailed()
	{
		return state == CancelState.FAILED;
	}

	/**
	 * Reads the file and its save time (lastModified). Throws FileNotFoundException when there is
	 * no such file, IOException when it can't be read or isn't a playlist file.
	 */
	public void open(Context context, String filename) throws IOException
	{
		setState(CancelState.READING);
		try
		{
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[CHUNK];
			Reader in = new InputStreamReader(context.openFileInput(filename), "UTF-8");
			try
			{
				// The cancel test comes before each read, so a cancel takes effect within one
				// chunk.
				for (int n; state != CancelState.CANCELLED && (n = in.read(buffer)) != -1;)
					text.append(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			if (state == CancelState.CANCELLED)
				return;
			json = new JSONObject(text.toString());
			// A file without savedAt throws JSONException here; it is reported as an IOException,
			// with state set to FAILED.
			lastModified = json.getLong("savedAt");
			setState(CancelState.DONE);
		}
		catch (JSONException e)
		{
			setState(CancelState.FAILED);
			throw new IOException(e);
		}
		catch (IOException e)
		{
			// After a cancel, setState(FAILED) changes nothing, so the exception still propagates
			// but state stays CANCELLED.
			setState(CancelState.FAILED);
			throw e;
		}
	}

	/**
	 * Moves on to s unless the step was cancelled, so a cancel is never lost.
	 */
	private void setState(CancelState s)
	{
		if (state != CancelState.CANCELLED)
			state = s;
	}

	/**
	 * The playlist of the file read by open.
	 */
	public Playlist readPlaylist(Context context) throws IOException
	{
		try
		{
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++)
			{
				JSONObject track = tracks.getJSONObject(i);
				// write leaves out any field whose value is null, and optString with a null
				// fallback turns each missing field back into null.
				items.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
						track.optString("description", null), track.optString("artist", null),
						track.optString("album", null), track.optString("year", null),
						PlayerType.valueOf(track.getString("type"))));
			}
			Playlist pl = new Playlist(json.optString("id", null), json.optString("title", null), items);
			pl.description = json.optString("description", null);
			pl.author = json.optString("author", null);
			pl.language = json.optString("language", null);
			pl.coverArt = json.optString("coverArt", null);
			pl.owner = json.optString("owner", null);
			// org.json's put removes the key when given null, so a null loadMode is saved as a
			// missing key, and has() tells that case apart.
			pl.loadMode = json.has("loadMode") ? PlaylistLoadMode.valueOf(json.getString("loadMode")) : null;
			pl.playOrder = PlayOrder.valueOf(json.getString("playOrder"));
			pl.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			pl.currentIndex = json.getInt("currentIndex");
			JSONArray order = json.getJSONArray("order");
			for (int i = 0; i < order.length(); i++)
				pl.order[i] = order.getInt(i);
			return pl;
		}
		catch (JSONException e)
		{
			// A missing or malformed field fails the whole read; state is not changed here.
			throw new IOException(e);
		}
	}

	/**
	 * Writes the playlist with the current time as its save time.
	 */
	public void write(Context context, String filename) throws IOException
	{
		setState(CancelState.WRITING);
		try
		{
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.items)
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear())
						.put("type", item.getPlayerType().name()));
			JSONArray order = new JSONArray();
			for (int index : playlist.order)
				order.put(index);
			// savedAt is taken when the JSON is built, before any bytes are written.
			String text = new JSONObject().put("savedAt", System.currentTimeMillis()).put("id", playlist.id)
					.put("title", playlist.title).put("description", playlist.description)
					.put("author", playlist.author).put("language", playlist.language)
					.put("coverArt", playlist.coverArt).put("owner", playlist.owner)
					.put("loadMode", playlist.loadMode == null ? null : playlist.loadMode.name())
					.put("playOrder", playlist.playOrder.name()).put("repeatMode", playlist.repeatMode.name())
					.put("currentIndex", playlist.currentIndex).put("order", order).put("tracks", tracks)
					.toString();
			Writer out = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
			try
			{
				// Example: 10000 characters are written as 4096, 4096 and 1808.
				for (int i = 0; i < text.length(); i += CHUNK)
				{
					if (state == CancelState.CANCELLED)
						throw new InterruptedIOException("Writing " + filename + " cancelled");
					out.write(text, i, Math.min(CHUNK, text.length() - i));
				}
			}
			finally
			{
				out.close();
			}
			setState(CancelState.DONE);
		}
		catch (JSONException e)
		{
			setState(CancelState.FAILED);
			throw new IOException(e);
		}
		catch (IOException e)
		{
			setState(CancelState.FAILED);
			throw e;
		}
	}
}
