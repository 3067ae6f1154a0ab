// Stand-in for the ad service's lifecycle hooks (the banner placed in the screen's contentLayout),
// an outside service that is not rebuilt: every hook does nothing.
package net.mireria.freequran;

import android.app.Activity;
import android.widget.LinearLayout;

final class ActivityHooks {
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }
}
