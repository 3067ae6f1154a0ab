/*
 * Pairs a key with the callback that will receive the drawable loaded for it.
 */
package net.mireria.freequran;

import android.graphics.drawable.Drawable;

/** The key of a drawable and the callback that receives it (see DrawableLoadRunnable). */
final class DrawableTarget {
    Object key;
    Callback callback;

    interface Callback {
        void onDrawableLoaded(Drawable drawable);
    }
}
