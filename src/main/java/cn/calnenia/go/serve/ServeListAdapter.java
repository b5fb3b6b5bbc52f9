/*
 * Feeds a RecyclerView with ServiceInfo cards, each showing a title and a cover image. Binding
 * wires a click handler for the serve key and passes the user id to the row view.
 */
package cn.calnenia.go.serve;

import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.ServiceInfo;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import cn.calnenia.go.tools.cache.InfoObserverView;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class ServeListAdapter extends BitmapRecycleAdapter {

	private List<ServiceInfo> items = new ArrayList<ServiceInfo>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List<ServiceInfo> items) {
		// Stores the caller's list as is and redraws all rows.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	protected int getItemLayout(int viewType) {
		return R.layout.item_main_serve;
	}

	@Override
	protected Class getItemClass(int viewType) {
		return ServeHolder.class;
	}

	@Override
	protected Object getItem(int pos) {
		return items.get(pos);
	}

	public static class ServeHolder extends BaseRecyclerAdapter.BaseViewHolder {

		public ServeHolder(View view) {
			super(view);
		}

		@ViewId(R.id.textTitle)
		private TextView title;

		@ViewId(R.id.imgCover)
		private RecycleableNetCacheImageView image;

		@Override
		public void bind(Object item, int position) {
			ServiceInfo info = (ServiceInfo) item;
			this.title.setText(info.getTitle());
			this.image.setImageUrl(info.getPicHome());
			// A fresh listener is made on each bind because a reused holder may now show another
			// serve. The cast on the next line requires the root of item_main_serve to be an
			// InfoObserverView.
			itemView.setOnClickListener(new ServeClickListener(this, info.getServeKey()));
			((InfoObserverView) itemView).setUserId(info.getUserId());

		}
	}

}
