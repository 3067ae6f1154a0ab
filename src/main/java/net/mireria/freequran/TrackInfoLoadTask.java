// Audio149123 only declares and cancels its trackInfoLoader; nothing creates this task.
package net.mireria.freequran;

import android.os.AsyncTask;

/**
 * A raw AsyncTask whose background step does no work and always returns null.
 */
final class TrackInfoLoadTask extends AsyncTask {
    @Override
    protected final Object doInBackground(final Object[] params) {
        return null;
    }
}
