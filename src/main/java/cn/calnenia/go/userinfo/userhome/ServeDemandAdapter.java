/*
 * Lists a user's serves and demands in one RecyclerView, with a heading row before each section.
 * Position 0 is the serve heading, then come the serves, then the demand heading, then the
 * demands. getItem, getItemViewType and getItemCount all derive from the two list sizes, so both
 * lists must be non-null.
 */
package cn.calnenia.go.userinfo.userhome;

import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.demand.DemandAdapter;
import cn.calnenia.go.serve.ServeListAdapter;
import cn.calnenia.go.tools.bitmap.BitmapRecycleAdapter;
import com.d.a.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.d.a.inject.ViewId;

import java.util.ArrayList;
import java.util.List;

public class ServeDemandAdapter extends BitmapRecycleAdapter {

    private List serves = new ArrayList(0);
    private List demands = new ArrayList(0);

    @Override
    protected int getItemLayout(int viewType) {
        return viewType == 0 ? R.layout.item_main_serve : viewType == 1 ? R.layout.item_main_demand : R.layout.indicator_user_home;
    }

    @Override
    protected Class getItemClass(int viewType) {
        return viewType == 0 ? ServeListAdapter.ServeHolder.class : viewType == 1 ? DemandAdapter.DemandHolder.class : IndicatorHolder.class;
    }

    @Override
    protected Object getItem(int position) {
        // Example with 2 serves and 3 demands: position 0 is the heading, 1–2 are serves[0..1], 3
        // is the demand heading, and 4–6 are demands[position − 4]. With no serves the first
        // heading is null; with no demands the second heading switches to the other fixed string.
        return position == 0 ? (serves.size() == 0 ? null : "TA的路线")
                : position == serves.size() + 1 ? (demands.size() == 0 ? "暂时没有需求信息" : "TA的出行需求") : position < serves.size() + 1 ?
                serves.get(position - 1) : demands.get(position - serves.size() - 2);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the headings, present even when both lists are empty.
        return serves.size() + demands.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 || position == serves.size() + 1) ? 2 : position < serves.size() + 1 ? 0 : 1;
    }

    public void setServes(List serves) {
        this.serves = serves;
        notifyDataSetChanged();
    }

    public void setDemands(List demands) {
        this.demands = demands;
        notifyDataSetChanged();
    }

    public static class IndicatorHolder extends BaseViewHolder {

        @ViewId(value = R.id.textView1)
        private TextView textView;

        public IndicatorHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data, int position) {
            textView.setText((String) data);
        }
    }
}
