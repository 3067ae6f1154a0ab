// Audio149222 only declares and cancels its trackInfoLoader; nothing creates this task.
package net.mireria.freequran;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background step does nothing and returns null.
 */
final class LoaderTask
extends AsyncTask {
    protected final Object doInBackground(Object ... objects) {
        return null;
    }
}
