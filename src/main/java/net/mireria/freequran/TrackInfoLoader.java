/*
 * Lets a screen hold any running load by one type and stop it.
 */
package net.mireria.freequran;

/**
 * A running track info load, as the screens keep it to cancel it: HtmlFetchTask, TrackInfoFetchTask
 * and MetadataTask (AsyncTask's own cancel fills it).
 */
interface TrackInfoLoader {
    /**
     * The signature matches AsyncTask.cancel, so an AsyncTask subclass implements it without any
     * code of its own.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
