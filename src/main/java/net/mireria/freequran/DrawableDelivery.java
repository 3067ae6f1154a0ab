package net.mireria.freequran;

import android.graphics.drawable.Drawable;

/**
 * Hands an already loaded drawable to the target's callback, and does nothing when no callback is
 * set.
 */
final class DrawableDelivery implements Runnable {
   final DrawableTarget target;
   final Drawable drawable;
   final ImageLoader loader;

    DrawableDelivery(ImageLoader imageloader, DrawableTarget drawabletarget, Drawable drawable1)
    {
        loader = imageloader;
        target = drawabletarget;
        drawable = drawable1;
    }

    @Override
    public final void run()
    {
        if(target.callback != null){
            target.callback.onDrawableLoaded(drawable);
        }
    }
}
