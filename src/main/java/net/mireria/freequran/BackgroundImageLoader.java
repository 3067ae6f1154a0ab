/*
 * Puts a drawable resource straight into an ImageView, on the calling thread, with no caching of
 * its own.
 */
package net.mireria.freequran;

import android.content.res.Resources;
import android.widget.ImageView;

final class BackgroundImageLoader {
    /** Shows the screen's background drawable in the view. */
    static void load(ImageView view, Resources resources, int drawableRes) {
        view.setImageDrawable(resources.getDrawable(drawableRes));
    }
}
