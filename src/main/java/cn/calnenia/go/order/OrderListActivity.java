/*
 * Lists the signed-in user's orders of one type in four tabs: one for all orders and one per
 * status. fetchData loads every order of that type in a single request. showData hands the parsed
 * list to distributeOrders, which refills the per-tab lists shared with the page adapters and
 * notifies them. OrderPagerAdapter creates pages and their list adapters lazily and keeps them for
 * reuse, and tapping an order opens OrderActivity for it. The intent's orderType picks the title
 * and the request, and orderStatus picks the tab shown first.
 */
package cn.calnenia.go.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.model.OrderStatus;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.activity.CachedListActivity;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import cn.calnenia.go.tools.net.AccessTokenQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListActivity extends CachedListActivity {
    /**
     * Indexed by orderType, so orderType must be 0 or 1.
     */
    private static final String[] TYPE_TITLES = { "出游订单", "接待订单" };
    /**
     * Tab order matters: indexes 1 to 3 equal the order status values that distributeOrders files
     * under them.
     */
    private static final String[] STATUS_TITLES = { "全部", "待支付", "待确认", "已完成" };

    @ViewId(R.id.tabLayout)
    private TabLayout tabLayout;
    @ViewId(R.id.viewPager)
    private ViewPager viewPager;

    /**
     * One list per tab, created in injectViews; the same list objects are handed to the adapters,
     * so they are cleared and refilled, never replaced.
     */
    private final List pageLists = new ArrayList(STATUS_TITLES.length);
    /**
     * Null until the pager first instantiates that tab.
     */
    private final OrderListAdapter[] adapters = new OrderListAdapter[STATUS_TITLES.length];

    public static Intent newIntent(Context context, int orderType, int orderStatus) {
        Intent data = new Intent(context, OrderListActivity.class);

        data.putExtra("orderType", orderType);
        data.putExtra("orderStatus", orderStatus);

        return data;
    }

    @Extra
    private int orderType;

    @Extra
    private int orderStatus;

    @Override
    protected void showData(Object data) {
        distributeOrders((List) data);
    }

    /**
     * For example, an order with status 2 lands on tabs 0 and 2, while status 0 or 4 lands only on
     * tab 0.
     */
    protected void distributeOrders(List orders) {
        for (List pageList : (List<List>) pageLists) {
            pageList.clear();
        }

        // Every order goes to the "all" page and to the page of its status
        for (OrderStatus os : (List<OrderStatus>) orders) {
            ((List) pageLists.get(0)).add(os);

            int status = os.getStatus();
            if (status > 0 && status < STATUS_TITLES.length) {
                ((List) pageLists.get(status)).add(os);
            }
        }

        // Only tabs already built have an adapter; tabs built later read the filled lists when
        // they are created.
        for (OrderListAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void injectViews() {
        super.injectViews();

        // One empty list per tab, so the indexes match STATUS_TITLES.
        for (String status : STATUS_TITLES) {
            pageLists.add(new ArrayList());
        }

        viewPager.addOnPageChangeListener(new OrderListPageListener(this));
    }

    @Override
    protected String getCacheKey() {
        // orderStatus is not part of the key because all statuses come in one response and are
        // split locally.
        return "userOrderList_" + App.getCurrentUserId() + "_" + orderType;
    }

    @Override
    protected JsonResult fetchData() {
        JsonResult result;
        AccessTokenQuery params = new AccessTokenQuery();
        params.put("orderType", orderType);

        try {
            HttpClient httpClient = new HttpClient();
            String resp = httpClient.fetchWithParams("https://service.travel.example/u/changer_showOrders",
                    params);
            result = new OrderListParser(this, resp);
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonResult.createFailure();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(TYPE_TITLES[orderType]);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        viewPager.setAdapter(new OrderPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        // orderStatus from the intent picks the first tab, so it must be between 0 and 3.
        viewPager.setCurrentItem(orderStatus);
    }

    private class OrderPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
        /**
         * Each page view is inflated once and reused after destroyItem detaches it.
         */
        private View[] pageViews = new View[STATUS_TITLES.length];

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position]);
        }

        @Override
        public int getCount() {
            return STATUS_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return STATUS_TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pageViews[position] == null) {
                // attachToRoot is false because the view is added to the container below on every
                // call.
                pageViews[position] = getLayoutInflater().inflate(R.layout.fgmt_order_list, container,
                        false);
                ListView listView = (ListView) (pageViews[position].findViewById(R.id.listView1));

                adapters[position] = new OrderListAdapter(OrderListActivity.this,
                        (List) pageLists.get(position));
                listView.setAdapter(adapters[position]);

                TextView emptyView = (TextView) pageViews[position].findViewById(R.id.textView1);
                emptyView.setText("您没有" + STATUS_TITLES[position] + "的订单");
                listView.setEmptyView(emptyView);

                listView.setOnItemClickListener(this);
            }

            container.addView(pageViews[position]);

            return pageViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the order through the tapped list's own adapter, so one listener serves all
            // tabs.
            OrderListAdapter adapter = (OrderListAdapter) parent.getAdapter();
            OrderStatus os = (OrderStatus) adapter.getItem(position);

            Context context = view.getContext();
            context.startActivity(OrderActivity.newIntent(context, os.getOrderKey()));
        }
    }
}
