/*
 * When run, looks up the target's key in the loader owner's cache and passes a hit to the target's
 * callback. A null callback or a cache miss does nothing, and no load is started here.
 */
package net.mireria.freequran;

import android.graphics.drawable.Drawable;

final class DrawableLoadRunnable implements Runnable {

   final DrawableTarget target;
   final ImageLoader loader;

    DrawableLoadRunnable(ImageLoader loader, DrawableTarget target)
    {
        this.loader = loader;
        this.target = target;
    }

    @Override
    public final void run()
    {
        if(target.callback != null){
            Drawable drawable = loader.owner.cache.get(target.key);
            if(drawable != null){
                target.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
