/*
 * Feeds the serve timeline: each TimelineItem's view type picks TextHolder or ImageHolder.
 * setItems runs TimelineItem.sortAndMarkFirstOfDay on the list before storing it. Both holders
 * show a day label only on items flagged as first of their day. TextHolder renders viewDesc as
 * HTML, while ImageHolder loads viewDesc as an image URL and opens ImageActivity on tap.
 */
package cn.calnenia.go.serve;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.image.ImageActivity;
import cn.calnenia.go.model.TimelineItem;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class ServeDetailAdapter extends BitmapRecycleAdapter {

	private List<TimelineItem> items = new ArrayList<TimelineItem>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int pos) {
		// This value picks both the layout and the holder below, so the item's view type must
		// agree with that mapping.
		return items.get(pos).getViewType();
	}

	public void setItems(List<TimelineItem> details) {
		// Runs before the list is stored and redrawn, so rows are bound with whatever order and
		// first-of-day flags it leaves on the items.
		TimelineItem.sortAndMarkFirstOfDay(details);
		this.items = details;
		this.notifyDataSetChanged();
	}

	// View type 0 is a text entry, every other type an image entry.
	@Override
	protected int getItemLayout(int viewType) {
		return viewType == 0 ? R.layout.item_serve_text : R.layout.item_serve_image;
	}

	@Override
	protected Class getItemClass(int viewType) {
		return viewType == 0 ? TextHolder.class : ImageHolder.class;
	}

	@Override
	protected Object getItem(int pos) {
		return items.get(pos);
	}

	private static class TextHolder extends BaseRecyclerAdapter.BaseViewHolder {
		public TextHolder(View view) {
			super(view);
		}

		@ViewId(R.id.tvContent)
		private TextView tvContent;

		@ViewId(R.id.tvDayNumber)
		private TextView tvDayNumber;

		@Override
		public void bind(Object data, int pos) {
			TimelineItem item = (TimelineItem) data;
			// The label is hidden explicitly in the other case because a recycled holder may still
			// show an earlier item's label; day number 3 gives "第3天".
			if (item.isFirstOfDay()) {
				tvDayNumber.setVisibility(View.VISIBLE);
				tvDayNumber.setText("第" + item.getDayNumber() + "天");
			} else {
				tvDayNumber.setVisibility(View.GONE);
			}
			tvContent.setText(Html.fromHtml(item.getViewDesc()));
		}
	}

	private static class ImageHolder extends BaseRecyclerAdapter.BaseViewHolder implements
			View.OnClickListener {
		public ImageHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@ViewId(R.id.tvDayNumber)
		private TextView tvDayNumber;

		@ViewId(R.id.ivPicture)
		private RecycleableNetCacheImageView imageView;

		@Override
		public void bind(Object data, int pos) {
			TimelineItem item = (TimelineItem) data;
			if (item.isFirstOfDay()) {
				tvDayNumber.setVisibility(View.VISIBLE);
				tvDayNumber.setText("第" + item.getDayNumber() + "天");
			} else {
				tvDayNumber.setVisibility(View.GONE);
			}
			// For image entries, viewDesc holds the picture URL.
			imageView.setImageUrl(item.getViewDesc());
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// Reads the URL the image view currently holds, and nothing opens while it is null.
			String url = imageView.getUrl();
			if (url != null) {
				Intent intent = ImageActivity.createIntent(context, url);
				context.startActivity(intent);
			}
		}

	}
}
