/*
 * Reads the starting player type from the default shared preferences.
 */
package net.mireria.freequran;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player type that the screens start with: a PlayerType name stored under "player_type" in
 * the default shared preferences, STREAM when none is stored.
 */
public final class PodcastPreferences
{
	public static PlayerType getPlayerType(Context context)
	{
		// A stored string that is not a PlayerType name makes valueOf throw
		// IllegalArgumentException.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", PlayerType.STREAM.name()));
	}
}
