/*
 * Shows a list of TripSummary demands in a RecyclerView. setItems replaces the whole list and
 * redraws it. The base adapter inflates item_main_demand rows with DemandHolder, hands each row
 * its TripSummary from getItem, and bind fills the city, the date line and the description.
 */
package cn.calnenia.go.demand;

import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.TripSummary;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import cn.calnenia.go.tools.cache.InfoObserverView;
import com.d.a.adapter.BaseRecyclerAdapter;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class DemandAdapter extends BitmapRecycleAdapter {

	/**
	 * Starts empty, so getItemCount is 0 until the first setItems.
	 */
	private List<TripSummary> items = new ArrayList<TripSummary>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List<TripSummary> items) {
		// The given list is kept as is, so getItemCount and getItem read from that list itself.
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

	// The root view is an InfoObserverView showing who posted the demand.
	public static class DemandHolder extends BaseRecyclerAdapter.BaseViewHolder {

		public DemandHolder(View view) {
			super(view);
		}

		@ViewId(R.id.textCity)
		private TextView city;

		@ViewId(R.id.textDate)
		private TextView date;

		@ViewId(R.id.textDescription)
		private TextView description;

		@Override
		public void bind(Object item, int position) {
			TripSummary demand = (TripSummary) item;
			this.city.setText(demand.getCity());
			// Joins the begin date with its time stripped, the text 出发， and the day count followed
			// by 天, so a three-day trip ends in 出发，3天.
			this.date.setText(CommonUtils.stripTime(demand.getBeginDate()) + " 出发，" + demand.getDaySum() + "天");
			this.description.setText(demand.getDescription());
			((InfoObserverView) itemView).setUserId(demand.getUserId());
		}
	}

}
