package cn.calnenia.go.tools.bitmap;

import android.support.v7.widget.RecyclerView;

import com.d.a.adapter.BaseRecyclerAdapter;

import java.lang.reflect.Field;

/**
 * Adapter base that releases bitmaps when a holder is recycled: it reflects over the fields
 * declared directly on the holder's class, superclass fields excluded, and calls recycle on each
 * whose type is Recyclable. It refuses to attach to any RecyclerView other than
 * AutoRecycleRecyclerView.
 */
public abstract class BitmapRecycleAdapter extends BaseRecyclerAdapter {
    private void recycleFields(BaseViewHolder holder) {
        Field[] fields = holder.getClass().getDeclaredFields();
        for(Field field: fields) {
            if(Recyclable.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                // A null field throws NullPointerException, which is caught and printed, so the
                // remaining fields are still recycled.
                try {
                    ((Recyclable)field.get(holder)).recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        recycleViewHolder(holder);
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if(!(recyclerView instanceof AutoRecycleRecyclerView)) {
            throw new IllegalArgumentException("请使用AutoRecycleRecyclerView，否则将造成内存泄露");
        }
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void recycleViewHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        recycleFields(holder);
    }
}
