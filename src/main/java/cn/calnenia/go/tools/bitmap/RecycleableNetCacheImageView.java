/*
 * Adds display counting to NetCacheImageView: every drawable set marks the new one displayed and
 * the old one no longer displayed, descending into LayerDrawable layers, so CountedBitmapDrawable
 * can recycle bitmaps nobody shows. recycle clears the drawable and unsubscribes from the loader.
 * On detach, the view recycles itself only if it was outside a RecyclerView when attached; inside
 * one, BitmapRecycleAdapter recycles it through its holder's fields.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

/**
 * Make cached image view recyclable. When the image view is recycled, the image drawable will
 * be set to null. Also bitmaps cached could be recycled automatically.
 */
public class RecycleableNetCacheImageView extends NetCacheImageView implements Recyclable {
    private boolean inRecyclerView;

    public RecycleableNetCacheImageView(Context context) {
        super(context);
    }

    public RecycleableNetCacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleableNetCacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static void setDrawableUsed(Drawable drawable, boolean used) {
        if(drawable instanceof CountedBitmapDrawable) {
            ((CountedBitmapDrawable)drawable).setDisplayed(used);
        } else if(drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for(int i=0, n=layerDrawable.getNumberOfLayers(); i<n; i++) {
                setDrawableUsed(layerDrawable.getDrawable(i), used);
            }
        }
    }

    @Override public void recycle() {
        setImageDrawable(null);
        BitmapLoader.getInstance().deleteObserver(this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked at attach, while the parent chain is in place, and reused at detach.
        inRecyclerView = RecyclerUtils.isInRecyclerView(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecyclerUtils.recycleIfDetached(this, inRecyclerView);
    }

    @Override public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = getDrawable();
        super.setImageDrawable(drawable);
        if(drawable instanceof CountedBitmapDrawable) {
            ((CountedBitmapDrawable) drawable).setContext(getContext());
        }
        // The new drawable is counted before the old one is released. Setting the same drawable
        // again goes up then down, so its count never reaches zero in between and its bitmap is
        // not recycled.
        setDrawableUsed(drawable, true);
        setDrawableUsed(oldDrawable, false);
    }
}
