/*
 * Turns track rows plus playlist settings into a Playlist. Rows arrive through setTracks,
 * addTracks or three add calls, and settings through the chained setters. build then walks the
 * rows in order and fetches and parses each PODCAST row's feed on the calling thread, so a build
 * with such rows does network work on that thread. The three volatile flags let other threads
 * watch a build and stop it: started and finished frame build, and cancelled is checked between
 * rows and between feed events.
 */
package net.mireria.freequran;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds its own from its resource arrays (new PlaylistExpander(context),
 * setPath, setTracks, modes, build). A playlist manager builds the expanded playlist on its worker
 * thread (new PlaylistExpander(id, title), metadata, addTracks, build): each PODCAST track, an RSS
 * feed URL, becomes the feed's items that have an enclosure, as STREAM tracks. cancel() from
 * another thread stops the build, which then returns null.
 */
public class PlaylistExpander
{
	private String id;
	private final String title;
	private String description;
	private String author;
	private String language;
	private String coverArt;
	private String owner;
	private PlaylistLoadMode loadMode;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Tracks to build, each {file, title, description, type}. */
	private final List<String[]> tracks = new ArrayList<String[]>();
	private final List<String[]> columns = new ArrayList<String[]>();
	private volatile boolean started;
	private volatile boolean finished;
	private volatile boolean cancelled;

	/**
	 * A screen's builder; the tracks come with setTracks.
	 */
	public PlaylistExpander(Context context)
	{
		// The context is not kept, and id and title stay null; setPath can set the id later.
		this(null, null);
	}

	public PlaylistExpander(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * The playlist's id, "AudioN/playlist_...": its folder is the screen's asset folder.
	 */
	public PlaylistExpander setPath(String path)
	{
		id = path;
		return this;
	}

	public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
	{
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/**
	 * Adds tracks from parallel arrays; types are PlayerType names.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		// The loop runs over files.length, so titles, descriptions and types must be at least that
		// long or an ArrayIndexOutOfBoundsException is thrown; extra entries are ignored.
		for (int i = 0; i < files.length; i++)
			tracks.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		return this;
	}

	/**
	 * Adds a base playlist's tracks a column at a time: its files, then its titles, then its
	 * types (Playlist.getFiles, getTrackTitles, getTrackTypes).
	 */
	public PlaylistExpander add(String[] column)
	{
		columns.add(column);
		// This fires only when the count is exactly three, so a fourth add is stored but adds no
		// tracks. The descriptions column is a new array of nulls as long as the files column.
		if (columns.size() == 3)
			addTracks(columns.get(0), columns.get(1), new String[columns.get(0).length], columns.get(2));
		return this;
	}

	public PlaylistExpander setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author)
	{
		this.author = author;
		return this;
	}

	public PlaylistExpander setLanguage(String language)
	{
		this.language = language;
		return this;
	}

	public PlaylistExpander setCoverArt(String coverArt)
	{
		this.coverArt = coverArt;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode)
	{
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * The class name of the screen the playlist belongs to.
	 */
	public PlaylistExpander setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	/**
	 * Returns the playlist, or null when a feed can't be fetched or parsed or the build was
	 * cancelled.
	 */
	public Playlist build()
	{
		started = true;
		try
		{
			List<AudioItem> items = new ArrayList<AudioItem>();
			// A cancel is seen here between rows. A feed that is still being parsed stops on its
			// own check in addFeed.
			for (int i = 0; i < tracks.size() && !cancelled; i++)
			{
				String[] track = tracks.get(i);
				// An unknown type name throws IllegalArgumentException, which is not caught here;
				// the finally block still marks the build finished.
				PlayerType type = PlayerType.valueOf(track[3]);
				if (type == PlayerType.PODCAST)
					addFeed(items, track[0]);
				else
					items.add(new AudioItem(track[0], track[1], track[2], null, null, null, type));
			}
			// This is checked again because a cancel during a feed ends addFeed normally, which
			// would otherwise leave a partial list.
			if (cancelled)
				return null;
			// Settings are copied only after every row has succeeded. Unset ones stay null, except
			// play order and repeat mode, which default to SEQUENTIAL and OFF.
			Playlist playlist = new Playlist(id, title, items);
			playlist.description = description;
			playlist.author = author;
			playlist.language = language;
			playlist.coverArt = coverArt;
			playlist.owner = owner;
			playlist.loadMode = loadMode;
			playlist.setRepeatMode(repeatMode);
			playlist.setPlayOrder(playOrder);
			return playlist;
		}
		catch (IOException e)
		{
			// One failed feed throws away the whole build, including the rows already added.
			e.printStackTrace();
			return null;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// This runs on every exit (a result, null or an exception), so isRunning never stays
			// true after build returns.
			finished = true;
		}
	}

	/**
	 * Adds the feed's items that have an enclosure: its URL, the item's title and description,
	 * the channel's title as album.
	 */
	private void addFeed(List<AudioItem> items, String url) throws IOException, XmlPullParserException
	{
		// One connection is opened per feed URL and is disconnected in finally, whether parsing
		// ends, fails or is cancelled.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(connection.getInputStream(), null);
			String album = null;
			String itemTitle = null;
			String itemDescription = null;
			String enclosure = null;
			boolean inItem = false;
			// The loop stops at the end of the document or as soon as a cancel is seen; the items
			// added so far stay in the list.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next())
			{
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(name))
				{
					inItem = true;
					// The previous item's fields are cleared here, so a tag this item lacks does
					// not take an earlier item's value.
					itemTitle = itemDescription = enclosure = null;
				}
				else if (event == XmlPullParser.START_TAG && "title".equals(name))
				{
					if (inItem)
						itemTitle = parser.nextText();
					else if (album == null)
						album = parser.nextText();
				}
				else if (event == XmlPullParser.START_TAG && inItem && "description".equals(name))
					itemDescription = parser.nextText();
				else if (event == XmlPullParser.START_TAG && inItem && "enclosure".equals(name))
					enclosure = parser.getAttributeValue(null, "url");
				else if (event == XmlPullParser.END_TAG && "item".equals(name))
				{
					inItem = false;
					// Items without an enclosure are dropped. Example: an item titled Ep 1 whose
					// enclosure url ends in 1.mp3 becomes a STREAM track at that URL, with the
					// channel's title as its album.
					if (enclosure != null)
						items.add(new AudioItem(enclosure, itemTitle, itemDescription, null, album, null, PlayerType.STREAM));
				}
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Stops a build running on another thread; the build then returns null.
	 */
	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Made and not yet building.
	 */
	public boolean isPending()
	{
		return !started;
	}

	public boolean isRunning()
	{
		return started && !finished;
	}
}
