/*
 * Gives screens a shared frame: manifest lookups for a screen's index and label, the home-as-up
 * switch, and default handling for the home and about menu items. getThemeId and getThemeName both
 * ask the PackageManager for the package's activity list on every call, so an index from the first
 * stays valid for the second only while that list keeps its order. handleOptionsItem returns false
 * for items it does not know, so callers can pass those on to the superclass.
 */
package net.mireria.freequran;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' frame. There is no dashboard: every screen is a launcher entry of its own, so a
 * screen's index is the position of its activity among those the manifest lists, and its title is
 * that activity's label.
 */
final class ActivityHelper {
    /**
     * Id handed to showDialog for the about item; the activity's onCreateDialog must build the
     * about dialog under this same id, as Audio149121 does with its own ABOUT_DIALOG of 0.
     */
    private static final int ABOUT_DIALOG = 0;

    /** Index of the screen's activity in the manifest, or -1 when it is not listed there. */
    static int getThemeId(Context context) {
        ActivityInfo[] activities = getActivities(context);
        for (int i = 0; i < activities.length; i++) {
            // The runtime class name must equal a listed name exactly, so a subclass of a listed
            // activity finds no match and gets -1.
            if (activities[i].name.equals(context.getClass().getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The label of the screen at that index. */
    static String getThemeName(Context context, int index) {
        // An index of -1 or past the end throws ArrayIndexOutOfBoundsException, so a screen
        // missing from the manifest cannot use this.
        return getActivities(context)[index].loadLabel(context.getPackageManager()).toString();
    }

    private static ActivityInfo[] getActivities(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setHomeAsUp(ActionBar actionBar, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Home/up leaves the screen; the about item of default_options_menu opens the about dialog. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            case R.id.about:
                activity.showDialog(ABOUT_DIALOG);
                return true;
            default:
                return false;
        }
    }

    /** The up target the manifest names for the screen, or null. */
    static Object resolveHomeAsUp(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
