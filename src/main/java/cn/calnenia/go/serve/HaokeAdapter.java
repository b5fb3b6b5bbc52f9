/*
 * Feeds a RecyclerView with UserCity rows, and every row uses item_haoke and HaokeListHolder. Each
 * row shows the city and passes the user id to an InfoObserverView. When that view's picture
 * loads, a palette built from it tints the row background, and a tap opens the user's home page.
 */
package cn.calnenia.go.serve;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.UserCity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class HaokeAdapter extends BitmapRecycleAdapter {

	/**
	 * Starts empty, so the list shows zero rows until setItems is called.
	 */
	private List<UserCity> items = new ArrayList<UserCity>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List<UserCity> items) {
		// Keeps the caller's list itself rather than a copy, then redraws every row.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	protected int getItemLayout(int viewType) {
		return R.layout.item_haoke;
	}

	@Override
	protected Class getItemClass(int viewType) {
		return HaokeListHolder.class;
	}

	@Override
	protected Object getItem(int pos) {
		return items.get(pos);
	}

	public static class HaokeListHolder extends BaseRecyclerAdapter.BaseViewHolder implements
			android.support.v7.graphics.Palette.PaletteAsyncListener, View.OnClickListener, NetCacheImageView.OnImageLoadListener {

		public HaokeListHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			// observerView is used right after super(view), so the @ViewId fields must already be
			// filled by then.
			observerView.getIvHomePicture().setOnImageLoadListener(this);
		}

		@ViewId(R.id.tvLocation)
		private TextView textView;

		@ViewId(R.id.obsUserInfo)
		private InfoObserverView observerView;

		@Override
		public void onImageLoaded(BitmapDrawable drawable) {
			Bitmap bitmap = drawable.getBitmap();
			android.support.v7.graphics.Palette.from(bitmap).generate(this);

		}

		@Override
		public void onGenerated(android.support.v7.graphics.Palette palette) {
			// The picture's light muted colour, or white when the palette has none, becomes the
			// row's selectable background.
			observerView.setBackgroundDrawable(CommonUtils
					.createSelectableBackground(observerView.getContext(),
							palette.getLightMutedColor(Color.WHITE)));


		}

		@Override
		public void bind(Object data, int position) {
			UserCity haoke = (UserCity) data;
			observerView.setUserId(haoke.getUserId());
			textView.setText(haoke.getCity());
		}

		@Override
		public void onClick(View v) {
			// The observer view's target id, not the bound item, decides whose home page opens.
			v.getContext().startActivity(
					UserHomeActivity.createIntent(observerView.getTargetId()));

		}

	}
}
