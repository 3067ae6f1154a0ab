/*
 * An immutable track record: every field is final and set once, by the constructor or the parcel
 * creator. Identity goes only by URI and PlayerType through isSameAs and isSameItem; titles and
 * tags don't count. isAsset and isCacheable read the player type, and showsUri follows from
 * isAsset.
 */
package net.mireria.freequran;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file under the playlist's asset folder, a stream URL or a
 * feed URL, as its PlayerType says), its texts and tags. Parcelable, so screens keep it in their
 * instance state and hand it to SetRingtoneService.
 */
public class AudioItem implements Parcelable
{
	/**
	 * A single shared instance whose null URI makes isSameAs false for it; its type is STREAM, so
	 * isCacheable() reports true for it.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, null, null, null, PlayerType.STREAM);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final PlayerType playerType;

	/**
	 * Package-private, so code outside this package gets items only from this package or from a
	 * parcel.
	 */
	AudioItem(String uri, String title, String description, String artist, String album, String year,
			PlayerType playerType)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.playerType = playerType;
	}

	/**
	 * "No item": equal to no item, itself included.
	 */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public PlayerType getPlayerType()
	{
		return playerType;
	}

	/**
	 * A file bundled in the app's assets, under the playlist's folder.
	 */
	public boolean isAsset()
	{
		return playerType == PlayerType.ASSET;
	}

	/**
	 * An audio file at a URL, which the download cache can keep.
	 */
	public boolean isCacheable()
	{
		return playerType == PlayerType.STREAM;
	}

	/**
	 * Whether share and now-playing texts append the URI: a bundled file's name means nothing to
	 * the reader, a URL lets them listen too.
	 */
	public boolean showsUri()
	{
		return !isAsset();
	}

	/**
	 * Same URI and type. An item without a URI (empty()) is the same as nothing.
	 */
	public boolean isSameAs(AudioItem other)
	{
		// For example, two items with the same URL, one ASSET and one STREAM, are different
		// tracks.
		return other != null && uri != null && uri.equals(other.uri) && playerType == other.playerType;
	}

	/**
	 * Null-safe isSameAs: two nulls are the same.
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b)
	{
		// a == b catches two nulls and the same instance before isSameAs is asked; a null a with a
		// non-null b gives false.
		return a == b || (a != null && a.isSameAs(b));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The field order here must match the reads in createFromParcel; the player type travels
		// by its enum name.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(playerType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// valueOf rebuilds the player type from the name written last.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), PlayerType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
