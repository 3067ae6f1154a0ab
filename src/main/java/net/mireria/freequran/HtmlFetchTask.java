/*
 * Fetches and parses in doInBackground, keeping the uri and an error code in fields that
 * onPostExecute reads on the main thread. Success yields a LoadResult built from the body's seven
 * fields. Any failure returns null, which onPostExecute turns into an onError call followed by
 * onLoaded with the shared empty result.
 */
package net.mireria.freequran;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a live stream's status page, SHOUTcast v1's "/7.html" on the stream's host and port,
 * whose body is "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,
 * bitrate,songtitle", and hands the listener the LoadResult. On a failure the listener gets
 * onError(stream uri, code) and then LoadResult.empty(); a cancelled task calls back nothing.
 */
final class HtmlFetchTask extends AsyncTask<String, Void, LoadResult> implements TrackInfoLoader {
    // The page has no body of seven comma-separated fields: it is not a status page.
    private static final int NOT_A_STATUS_PAGE = -1;
    // The page could not be had (no connection, an HTTP error): fetching it again may work.
    private static final int FETCH_FAILED = -2;
    // A status page whose counts or bitrate are not numbers.
    private static final int BAD_STATUS_PAGE = -3;

    private final TrackLoadListener2 listener;
    private String uri;
    private int errorCode;

    HtmlFetchTask(TrackLoadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        // Kept in a field because onPostExecute reports errors with it.
        uri = uris[0];
        final String page;
        try {
            // Only the stream's protocol, host and port are used; the path is replaced. A
            // malformed uri throws MalformedURLException, which is an IOException, so it also
            // counts as FETCH_FAILED.
            page = fetchStatusPage(new URL(uri));
        } catch (IOException e) {
            errorCode = FETCH_FAILED;
            return null;
        }
        // Example: "<body>12,1,40,100,30,128,Artist - A, B</body>" gives 12, 1, 40, 100, 30 and
        // 128, then "Artist - A, B". A page that lacks either tag, or has </body> before <body>,
        // gives no fields.
        final int start = page.indexOf("<body>");
        final int end = page.indexOf("</body>");
        // The song title is last and may hold commas itself.
        final String[] fields = start < 0 || end < start ? new String[0]
                : page.substring(start + "<body>".length(), end).split(",", 7);
        // Fewer than seven fields, including an empty page, counts as NOT_A_STATUS_PAGE.
        if (fields.length < 7) {
            errorCode = NOT_A_STATUS_PAGE;
            return null;
        }
        try {
            // The six numbers are trimmed; the title is kept as sent, spaces included.
            return new LoadResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            errorCode = BAD_STATUS_PAGE;
            return null;
        }
    }

    private static String fetchStatusPage(URL stream) throws IOException {
        // A uri without a port gives -1 here, and URL then uses the protocol's default port.
        final HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
                stream.getHost(), stream.getPort(), "/7.html").openConnection();
        // A SHOUTcast v1 server sends the page to browsers only; any other client gets the stream.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try {
            final InputStream in = connection.getInputStream();
            // The \A delimiter matches only at the input's start, so next() returns the whole body
            // as one token. An empty body gives no token, hence the empty string.
            final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            final String page = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return page;
        } finally {
            // Disconnecting in finally releases the connection even when reading throws.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        // The error is reported first, and onLoaded always follows, so every completed fetch ends
        // in exactly one onLoaded.
        if (result == null) {
            listener.onError(uri, errorCode);
            result = LoadResult.empty();
        }
        listener.onLoaded(result);
    }
}
