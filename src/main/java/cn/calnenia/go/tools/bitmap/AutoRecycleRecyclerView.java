package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Indicate the view could be automatic recycle Bitmaps whenever the view is detached. The view
 * also requires its adapter should be {@link BitmapRecycleAdapter}
 */
public class AutoRecycleRecyclerView extends RecyclerView {
    public AutoRecycleRecyclerView(Context context) {
        super(context);
    }

    public AutoRecycleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRecycleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Dropping the adapter on detach lets RecyclerView let go of its holders, so their bitmaps can
     * be released.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAdapter(null);
    }

    /**
     * Only null or a BitmapRecycleAdapter is accepted; any other adapter throws.
     */
    @Override public void setAdapter(RecyclerView.Adapter adapter) {
        if(adapter != null && !(adapter instanceof BitmapRecycleAdapter)) {
            throw new IllegalArgumentException("adapter类型不对");
        }
        super.setAdapter(adapter);
    }
}
