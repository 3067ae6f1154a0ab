/*
 * Callback pair for a live stream's status fetch; an implementer always gets onLoaded, even right
 * after onError.
 */
package net.mireria.freequran;

/**
 * Receives a live stream's status from HtmlFetchTask. On a failure onError comes first, with the
 * stream's uri and one of HtmlFetchTask's error codes, then onLoaded with LoadResult.empty().
 */
interface TrackLoadListener2 {
    void onLoaded(LoadResult result);

    void onError(String uri, int errorCode);
}
