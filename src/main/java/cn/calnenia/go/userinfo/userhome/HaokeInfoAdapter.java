/*
 * Shows a user's content items in a RecyclerView, choosing for each item between a text row and an
 * image row. The view type comes from each ContentSummary's content type. getItemLayout and
 * getItemClass map that type to a layout and a holder class for the BitmapRecycleAdapter base.
 * Each holder's bind then fills its view from the item's sub-content.
 */
package cn.calnenia.go.userinfo.userhome;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.image.ImageActivity;
import cn.calnenia.go.model.ContentSummary;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import com.d.a.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class HaokeInfoAdapter extends BitmapRecycleAdapter {

    private List items = new ArrayList();

    @Override
    protected int getItemLayout(int viewType) {
        // Type 0 is text; every other type value gets the image layout and holder.
        return viewType == 0 ? R.layout.item_haoke_text : R.layout.item_haoke_image;
    }

    @Override
    protected Class getItemClass(int viewType) {
        return viewType == 0 ? TextHolder.class : ImageHolder.class;
    }

    @Override
    protected Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ContentSummary) getItem(position)).getContentType();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws all rows.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class TextHolder extends BaseViewHolder {
        @ViewId(value = R.id.textView1)
        private TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data, int position) {
            ContentSummary cs = (ContentSummary) data;
            // For text items the sub-content is HTML markup, rendered as styled text.
            textView.setText(Html.fromHtml(cs.getSubContent()));
        }
    }

    public static class ImageHolder extends BaseViewHolder implements View.OnClickListener {
        @ViewId(value = R.id.ivPicture)
        private RecycleableNetCacheImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener, wired once when the row view is created.
            imageView.setOnClickListener(this);
        }

        @Override
        public void bind(Object data, int position) {
            ContentSummary cs = (ContentSummary) data;
            // For image items the same sub-content field holds the picture URL.
            imageView.setImageUrl(cs.getSubContent());
        }

        @Override
        public void onClick(View v) {
            String url = imageView.getUrl();
            // Nothing opens while the view has no URL.
            if (url != null) {
                Context context = v.getContext();
                context.startActivity(ImageActivity.createIntent(context, url));
            }
        }
    }
}
