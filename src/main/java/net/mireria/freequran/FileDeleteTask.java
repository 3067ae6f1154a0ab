/*
 * Runs one File.delete on a background thread and passes the boolean to the callback on the main
 * thread.
 */
package net.mireria.freequran;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and hands the outcome to its
 * DeleteCallback.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used. File.delete returns false when nothing was deleted,
		// including when the file is missing.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
