// Stand-in for the analytics service's screen tracking, an outside service that is not rebuilt:
// it tracks nothing.
package net.mireria.freequran;

import android.app.Activity;

final class AnalyticsHelper {
    static void start(Activity activity) {
    }
}
