/*
 * Holds a fixed item list plus mutable navigation state: the current index, the order permutation,
 * and the play and repeat modes. next and previous both go through move. move maps the current
 * index to its position in the play order, steps, then wraps or stops according to the repeat
 * mode, and maps the position back to an index. The permutation is sized once from the item count
 * and changes only in shuffle, so the item list must keep its size.
 */
package net.mireria.freequran;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current track (an index into the list, -1 for none), its
 * play order (SHUFFLE plays the tracks in a random permutation of the list), its repeat mode and
 * the player state last copied from AudioService. Built by PlaylistExpander, read and written by
 * PlaylistFile. Its id is the path "AudioN/playlist_..." whose folder holds the screen's assets.
 */
public class Playlist
{
	/**
	 * One generator, shared by all playlists, for shuffling.
	 */
	private static final Random random = new Random();

	final String id;
	final String title;
	final List<AudioItem> items;
	String description;
	String author;
	String language;
	String coverArt;
	String owner;
	PlaylistLoadMode loadMode;
	/**
	 * -1 means no current track; move then starts at the first position.
	 */
	int currentIndex = -1;
	/** The shuffled permutation of the item indexes, used in SHUFFLE order. */
	int[] order;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String title, List<AudioItem> items)
	{
		this.id = id;
		this.title = title;
		this.items = items;
		// Starts as the identity permutation: order[i] is i until shuffle runs.
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
	}

	/**
	 * Whether a screen's tracks need the playlist manager: true when a track is a PODCAST feed,
	 * which the manager expands into its episodes.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes)
	{
		// types must have at least as many entries as files, and each must be a PlayerType name,
		// or valueOf throws.
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		for (int i = 0; i < files.length; i++)
			if (PlayerType.valueOf(types[i]) == PlayerType.PODCAST)
				return true;
		return false;
	}

	/**
	 * Called before comparing playlists; playlists compare by their own fields, so there is
	 * nothing to prepare.
	 */
	public static void prepareComparison()
	{
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getCoverArt()
	{
		return coverArt;
	}

	/**
	 * The tracks' URIs, titles and type names, in list order, for PlaylistExpander.add.
	 */
	public String[] getFiles()
	{
		String[] files = new String[items.size()];
		for (int i = 0; i < files.length; i++)
			files[i] = items.get(i).getUri();
		return files;
	}

	public String[] getTrackTitles()
	{
		String[] titles = new String[items.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = items.get(i).getTitle();
		return titles;
	}

	public String[] getTrackTypes()
	{
		String[] types = new String[items.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = items.get(i).getPlayerType().name();
		return types;
	}

	/**
	 * The asset folder: the path the screen gives the playlist (its id), e.g.
	 * "Audio149123/playlist_614608_584610_149123".
	 */
	public String getFolder()
	{
		return id;
	}

	public int size()
	{
		return items.size();
	}

	public AudioItem getItem(int index)
	{
		return items.get(index);
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	public boolean isCurrent(int index)
	{
		// False for -1, so no index is current when nothing is selected.
		return isValidIndex(index) && index == currentIndex;
	}

	/**
	 * The current track's item, null when there is none.
	 */
	public AudioItem getCurrentItem()
	{
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	public int indexOf(AudioItem item)
	{
		// Returns the first item that isSameAs the given one, or -1.
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).isSameAs(item))
				return i;
		return -1;
	}

	public int indexOfUri(String uri)
	{
		// Items without a uri are skipped, and a null uri matches nothing.
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getUri() != null && items.get(i).getUri().equals(uri))
				return i;
		return -1;
	}

	/**
	 * The key AudioCacheService keeps the track's download and position under: its URI.
	 */
	public String getCacheKey(int index)
	{
		return items.get(index).getUri();
	}

	/**
	 * Moves to the next track in the play order and returns true, or returns false and stays
	 * when there is none: the end of the list with repeat OFF, or an empty list. With no current
	 * track it moves to the first. AUTOMATIC (a track's end) with ONE_TRACK stays on the current
	 * track and returns true; otherwise ONE_TRACK and ALL_TRACKS wrap round at the end.
	 */
	public boolean next(AdvanceMode mode)
	{
		// Only an automatic advance repeats one track. A manual next still moves on, and wraps at
		// the end because the mode is not OFF.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return true;
		return move(1);
	}

	/**
	 * Moves to the previous track in the play order, as next(MANUAL) does the other way: false
	 * at the start with repeat OFF.
	 */
	public boolean previous()
	{
		return move(-1);
	}

	private boolean move(int step)
	{
		int size = items.size();
		if (size == 0)
			return false;
		// Without a current track the position is 0 whatever the step, so previous also lands on
		// the first position.
		int position = isValidIndex(currentIndex) ? positionOf(currentIndex) + step : 0;
		if (position < 0 || position >= size)
		{
			if (repeatMode == RepeatMode.OFF)
				return false;
			// Adding size first keeps the result positive: in a list of 5, position 5 becomes 0
			// and position -1 becomes 4.
			position = (position + size) % size;
		}
		// In SHUFFLE the position goes back through the permutation. With order {2, 0, 1} and
		// current index 0, the position is 1, the next position is 2, and the new index is
		// order[2] = 1.
		currentIndex = (playOrder == PlayOrder.SHUFFLE) ? order[position] : position;
		return true;
	}

	private int positionOf(int index)
	{
		// A linear search over the permutation. In SEQUENTIAL order a position and an index are
		// the same number.
		if (playOrder == PlayOrder.SHUFFLE)
			for (int i = 0; i < order.length; i++)
				if (order[i] == index)
					return i;
		return index;
	}

	public PlayOrder getPlayOrder()
	{
		return playOrder;
	}

	/**
	 * Switching to SHUFFLE from another order shuffles; setting the order it already has keeps
	 * the permutation.
	 */
	public void setPlayOrder(PlayOrder playOrder)
	{
		// Shuffling only on the change keeps the existing permutation when SHUFFLE is set again.
		if (playOrder == PlayOrder.SHUFFLE && this.playOrder != PlayOrder.SHUFFLE)
			shuffle();
		this.playOrder = playOrder;
	}

	/**
	 * A new random permutation for the SHUFFLE order.
	 */
	public void shuffle()
	{
		// Fisher-Yates: each step swaps slot i with a random slot from 0 to i, so every
		// permutation is equally likely. The current index stays the same; only its position in
		// the order moves.
		for (int i = order.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
	}

	/**
	 * Whether other has the same shuffle permutation, so it needn't be reshuffled to follow
	 * this one.
	 */
	public boolean hasSameOrderAs(Playlist other)
	{
		// Compared by content, so two identity permutations also match, whatever the play orders.
		return other != null && Arrays.equals(order, other.order);
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	public void setPlaybackState(PlaybackState playbackState)
	{
		this.playbackState = playbackState;
	}

	/**
	 * The same playlist: same id and the same tracks in the same order.
	 */
	public boolean matches(Playlist other)
	{
		// Ids are compared null-safely. Checking the sizes first keeps the item loop within the
		// other list.
		if (other == null || (id == null ? other.id != null : !id.equals(other.id)) || other.size() != size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!AudioItem.isSameItem(items.get(i), other.items.get(i)))
				return false;
		return true;
	}
}
