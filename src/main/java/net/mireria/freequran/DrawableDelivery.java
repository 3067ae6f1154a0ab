/*
 * When run, passes the drawable it was built with to the target's callback. If that callback is
 * null by then, the drawable is dropped and nothing else happens.
 */
package net.mireria.freequran;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
   final DrawableTarget target;
   final Drawable drawable;
   final ImageLoader loader;

    DrawableDelivery(ImageLoader loader, DrawableTarget target, Drawable drawable)
    {
        this.loader = loader;
        this.target = target;
        this.drawable = drawable;
    }

    @Override
    public final void run()
    {
        if(target.callback != null){
            target.callback.onDrawableLoaded(drawable);
        }
    }
}
