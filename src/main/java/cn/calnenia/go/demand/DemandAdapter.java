package cn.calnenia.go.demand;

import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.TripSummary;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class DemandAdapter extends BitmapRecycleAdapter {

	private List<TripSummary> items = new ArrayList<TripSummary>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List<TripSummary> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	protected int getItemLayout(int viewType) {
		return R.layout.item_main_demand;
	}

	@Override
	protected Class getItemClass(int viewType) {
		return DemandHolder.class;
	}

	@Override
	protected Object getItem(int pos) {
		return items.get(pos);
	}

	// The root view is an InfoObserverView showing who posted the demand; a tap opens their home.
	public static class DemandHolder extends BaseRecyclerAdapter.BaseViewHolder implements
			View.OnClickListener {

		public DemandHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@ViewId(R.id.textCity)
		private TextView city;

		@ViewId(R.id.textDate)
		private TextView date;

		@ViewId(R.id.textDescription)
		private TextView description;

		private String userId;

		@Override
		public void bind(Object item, int position) {
			TripSummary demand = (TripSummary) item;
			this.city.setText(demand.getCity());
			this.date.setText(CommonUtils.stripTime(demand.getBeginDate()) + " 出发，" + demand.getDaySum() + "天");
			this.description.setText(demand.getDescription());
			userId = demand.getUserId();
			((InfoObserverView) itemView).setUserId(userId);
		}

		@Override
		public void onClick(View v) {
			v.getContext().startActivity(UserHomeActivity.createIntent(userId));
		}
	}

}
