/*
 * Feeds a list view from a Playlist. getCount and getView read the playlist on every call, so
 * after setPlaylist the notifyDataSetChanged call makes the list redraw every row against the new
 * tracks and current position. The list may hand back an old row for reuse, so the title's style
 * and colour are set on every call; otherwise a row could keep the highlight of the track it
 * showed before.
 */
package net.mireria.freequran;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A screen's list rows: one per track of the playlist, in list order, with its title and
 * description; the current track's title is bold and highlighted.
 */
public class PlaylistAdapter extends BaseAdapter
{
	private static final int TITLE_COLOR = 0xFFEEEEEE;
	private static final int CURRENT_TITLE_COLOR = 0xFFFFD54F;

	private final LayoutInflater inflater;
	private final int rowLayout;
	/**
	 * May be null, and getCount then reports 0 rows.
	 */
	private Playlist playlist;

	public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout)
	{
		inflater = LayoutInflater.from(activity);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position)
	{
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		boolean current = playlist.isCurrent(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(item.getTitle());
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		title.setTextColor(current ? CURRENT_TITLE_COLOR : TITLE_COLOR);
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		return row;
	}
}
