/*
 * Setters go through item(), which creates an entry on first use, while getters go through
 * getItem(), which never adds one, so reads leave contains() unchanged. The listener hears of a
 * status change only when the new value differs from the old one. Parcelling and saving share the
 * same JSON text, so a map rebuilt from a parcel is a copy without the listener.
 */
package net.mireria.freequran;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from uri to CacheItem. The setters add a missing entry. It travels in
 * parcels and is saved by AudioCacheSaver as JSON, a list of [uri, status, progress, file path,
 * available]; the listener stays behind. Downloaded files go to the app's folder on external
 * storage (what getExternalCacheDir gives), named by the uri's hash and extension.
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel source)
		{
			try
			{
				return fromJson(source.readString());
			}
			catch (JSONException e)
			{
				// createFromParcel can't throw a checked exception, so malformed JSON in a parcel
				// surfaces as an unchecked one.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	/**
	 * Creates and stores the entry on demand; only the setters and fromJson reach it.
	 */
	private CacheItem item(String uri)
	{
		CacheItem item = items.get(uri);
		if (item == null)
		{
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	final String toJson()
	{
		JSONArray json = new JSONArray();
		// HashMap order, so the rows come out in no fixed order; fromJson doesn't depend on it.
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			json.put(new JSONArray().put(entry.getKey()).put(item.state.name()).put(item.progress).put(item.filePath).put(item.available));
		}
		return json.toString();
	}

	static AudioCacheMap fromJson(String text) throws JSONException
	{
		AudioCacheMap map = new AudioCacheMap();
		JSONArray json = new JSONArray(text);
		for (int i = 0; i < json.length(); i++)
		{
			JSONArray entry = json.getJSONArray(i);
			// A uri listed twice reuses the same entry, so the later row's fields win.
			CacheItem item = map.item(entry.getString(0));
			// An unknown status name makes valueOf throw IllegalArgumentException rather than
			// JSONException.
			item.state = CacheState.valueOf(entry.getString(1));
			item.progress = entry.getInt(2);
			item.filePath = entry.getString(3);
			item.available = entry.getBoolean(4);
		}
		return map;
	}

	@Override
	public String getCacheDirPath()
	{
		// Built from the external storage root plus a fixed relative folder, with no Context
		// involved.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/net.mireria.freequran/cache").getPath();
	}

	@Override
	public CacheItem getItem(String uri)
	{
		CacheItem item = items.get(uri);
		// Unknown uris get CacheItem.empty(), and nothing is stored for them.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setProgress(String uri, int progress)
	{
		item(uri).progress = progress;
	}

	@Override
	public void updateItem(String uri, int progress, CacheState status)
	{
		// Progress is set first, so a listener called from setStatus already sees the new
		// progress.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public void setFilePath(String uri, String path)
	{
		item(uri).filePath = path;
	}

	@Override
	public void setStatus(String uri, CacheState status)
	{
		CacheItem item = item(uri);
		// Setting the same status again changes nothing and notifies no one.
		if (item.state != status)
		{
			item.state = status;
			if (listener != null)
				listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setAvailable(String uri, boolean available)
	{
		item(uri).available = available;
	}

	@Override
	public void setListener(AudioCacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean contains(String uri)
	{
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(String uri)
	{
		return getItem(uri).available;
	}

	@Override
	public CacheState getStatus(String uri)
	{
		return getItem(uri).state;
	}

	@Override
	public String getFilePath(String uri)
	{
		return getItem(uri).filePath;
	}

	@Override
	public String getFileName(String uri)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
		// For example, a uri ending in a.mp3 gives the hex of its hashCode plus .mp3; toHexString
		// treats a negative hash as unsigned, and a uri without an extension gives the bare hex.
		return Integer.toHexString(uri.hashCode()) + (extension.length() > 0 ? "." + extension : "");
	}

	@Override
	public String generatePath(String uri)
	{
		return new File(getCacheDirPath(), getFileName(uri)).getPath();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(toJson());
	}
}
