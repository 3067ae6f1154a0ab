/*
 * An immutable record of one choice. HistoryPersistTask writes the fields as the activity, time
 * and weight attributes.
 */
package net.mireria.freequran;

import android.content.ComponentName;

/** One choice in the share history: the chosen activity, when, and its weight. */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
