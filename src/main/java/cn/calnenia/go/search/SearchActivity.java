/*
 * Searches services and demands by a city string and shows the two lists on swipeable tabbed
 * pages. QueryTextListener and PageChangeListener start a ServeSearchTask or DemandSearchTask,
 * which posts the query in the background and turns the reply into a ServeResult or DemandResult.
 * On success the task fills its page's adapter and sets that page's loaded flag, which the
 * listeners read to decide whether a page still needs a search. The adapters are created in
 * onCreate, before onPostCreate wires up the pager, tabs and listeners.
 */
package cn.calnenia.go.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cn.calnenia.go.R;
import cn.calnenia.go.demand.DemandAdapter;
import cn.calnenia.go.model.ServiceInfo;
import cn.calnenia.go.model.TripSummary;
import cn.calnenia.go.serve.ServeListAdapter;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;

import com.d.a.decoration.DividerItemDecoration;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.util.List;

public class SearchActivity extends BaseActivity {

    @ViewId(R.id.viewPager)
    ViewPager viewPager;
    @ViewId(R.id.tabLayout)
    private TabLayout tabLayout;
    private ServeListAdapter serveAdapter;
    private DemandAdapter demandAdapter;
    @ViewId(R.id.searchView1)
    SearchView searchView;
    // whether page 0 (serves) and page 1 (demands) hold results for the current query
    boolean[] loaded = new boolean[]{true, true};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onPostCreate sets up the pager, so instantiateItem finds them
        // already set.
        serveAdapter = new ServeListAdapter();
        demandAdapter = new DemandAdapter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        viewPager.setAdapter(new SearchPagerAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // The tabs take their labels from SearchPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        searchView.setOnQueryTextListener(new QueryTextListener(this));
    }


    @Override
    protected void enableHomeUp() {
        // The toolbar becomes the action bar before the base class enables home-up.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.enableHomeUp();
    }

    class ServeSearchTask extends TypedTask {
        private String query;
        public ServeSearchTask(String query) {
            super(SearchActivity.this, "我要走", "正在搜索");
            this.query = query;
        }

        /**
         * The query is sent as the city parameter; any fetch or parse exception becomes
         * JsonResult.createFailure().
         */
        protected JsonResult requestServes(Void... voids){
            AccessTokenQuery qparam = new AccessTokenQuery();
            qparam.put("city", query);
            try {
                String ret = new HttpClient().fetchWithParams("https://backend.example/u/search_androidServe", qparam);
                return new ServeResult(this, ret);
            } catch (Exception e) {
                e.printStackTrace();
                return JsonResult.createFailure();
            }
        }

        @Override
        public void onSuccess(Object data) {
            List<ServiceInfo> serves=(List<ServiceInfo>)data;
            updateServes(serves);
        }

        public void updateServes(List<ServiceInfo> serves) {
            serveAdapter.setItems(serves);
            // loaded[0] is set only here, from onSuccess, so a serve search that did not succeed
            // runs again the next time its page is selected. Example: submitting X on page 0
            // clears both flags and this sets loaded[0]; swiping to page 1 then finds loaded[1]
            // false and starts a demand search for X.
            loaded[0] = true;
        }

        @Override
        protected Object doInBackground(final Object[] params){
            return requestServes();
        }
    }

    class DemandSearchTask extends TypedTask {
        private String query;
        public DemandSearchTask(String query) {
            super(SearchActivity.this, "我要走", "正在搜索");
            this.query = query;
        }

        protected JsonResult requestDemands(Void... voids){
            AccessTokenQuery qparam = new AccessTokenQuery();
            qparam.put("city", query);
            try {
                String ret = new HttpClient().fetchWithParams("https://backend.example/u/search_androidDemand", qparam);
                return new DemandResult(this, ret);
            } catch (Exception e) {
                e.printStackTrace();
                return JsonResult.createFailure();
            }
        }

        @Override
        public void onSuccess(Object data) {
            List<TripSummary> demands=(List<TripSummary>)data;
            updateDemands(demands);
        }

        public void updateDemands(List<TripSummary> demands) {
            demandAdapter.setItems(demands);
            // The same rule applies to the demand page: only this call sets loaded[1].
            loaded[1] = true;
        }

        @Override
        protected Object doInBackground(final Object[] params){
            return requestDemands();
        }
    }

    private class SearchPagerAdapter extends PagerAdapter {
        /**
         * Each page view is inflated once and cached; destroyItem only detaches it, so coming back
         * to a page reuses its view and list.
         */
        private View[] pageViews = new View[2];

        @Override
        public CharSequence getPageTitle(int position) {
            return position==0 ? "服务" : "需求";
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView(pageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            if (pageViews[position]==null) {
                // Both pages use the same layout; only the adapter attached below differs.
                pageViews[position] = SearchActivity.this.getLayoutInflater().inflate(R.layout.fragment_demand, collection, false);
                RecyclerView recyclerView1 = (RecyclerView)pageViews[position].findViewById(R.id.recyclerView1);
                recyclerView1.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                recyclerView1.addItemDecoration(new DividerItemDecoration(SearchActivity.this, LinearLayoutManager.VERTICAL));
                // Position 0 gets the serve adapter and 1 the demand adapter, the same indexes
                // that loaded uses.
                recyclerView1.setAdapter(position==0 ? serveAdapter : demandAdapter);
            }
            // Adds the view on every call, whether it is cached or new, because destroyItem
            // removed it from the container.
            collection.addView(pageViews[position]);
            return pageViews[position];
        }
    }
}
