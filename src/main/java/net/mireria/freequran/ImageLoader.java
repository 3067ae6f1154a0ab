/*
 * Holds an owner whose HashMap keeps loaded drawables by key. The owner field starts null, and the
 * map has no locking of its own.
 */
package net.mireria.freequran;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * A drawable loader as DrawableLoadRunnable and DrawableDelivery see it: its owner keeps the loaded
 * drawables by key. Nothing runs those two; BackgroundImageLoader sets the drawable directly.
 */
final class ImageLoader {
    Owner owner;

    static final class Owner {
        final Map<Object, Drawable> cache = new HashMap<Object, Drawable>();
    }
}
