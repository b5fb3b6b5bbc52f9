/*
 * Loads and shows a user's serves and demands as one list. fetchData makes two requests in
 * sequence and merges both lists into one ServeDemandData. That holder arrives at onDataReceived
 * and is handed to the adapter. fetchData and getCacheKey both depend on userId, so a new id has
 * to go through setUserId.
 */
package cn.calnenia.go.userinfo.userhome;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.ui.DataFragment;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;
import com.d.a.net.HttpClient.RequestParams;

import java.util.List;

public class ServeDemandFragment extends DataFragment {

    @ViewId(value = R.id.recyclerView1)
    private RecyclerView recyclerView;

    private ServeDemandAdapter adapter = new ServeDemandAdapter();

    private String userId;

    public static ServeDemandFragment newInstance(String userId) {
        ServeDemandFragment fgmt = new ServeDemandFragment();
        fgmt.userId = userId;
        return fgmt;
    }

    @Override
    protected void injectViews(View view) {
        super.injectViews(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    protected void bindData(ServeDemandData data) {
        adapter.setDemands(data.demands);
        adapter.setServes(data.serves);
    }

    @Override
    protected void onDataReceived(Object data) {
        bindData((ServeDemandData) data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fgmt_haoke_info;
    }

    @Override
    protected JsonResult fetchData() {
        RequestParams params = new AccessTokenQuery()
                .put("userId", userId);
        ServeDemandData data = new ServeDemandData();
        try {
            String json = new HttpClient().fetchWithParams("https://api.travel.example/u/serve_showUServeList", params);
            JsonResult jr = new ServeListLoader(this, json, data);
            // demands are only loaded once the serve list succeeded
            if (jr.isSuccess()) {
                // The same params, with the same userId, are reused for the demand request.
                json = new HttpClient().fetchWithParams("https://api.travel.example/u/demand_showUDemList", params);
                data = (ServeDemandData) jr.getData();
                // The demand loader builds a new holder with only demands set. On success the
                // serves from the first holder are copied into it, so the returned result carries
                // both lists.
                jr = new DemandListLoader(this, json, data);
                if (jr.isSuccess())
                    ((ServeDemandData) jr.getData()).serves = data.serves;
            }
            // Returns the serve result when that request failed; otherwise returns the demand
            // result, whether it succeeded or failed.
            return jr;
        } catch (Exception e) {
            e.printStackTrace();
            // Network errors and missing JSON arrays both end here as a plain failure.
            return JsonResult.createFailure();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Changes the id used by fetchData and getCacheKey, then resets the loaded flag kept by
        // the base class.
        resetLoadedFlag();
    }

    @Override
    protected String getCacheKey() {
        return "serveDemandData_" + userId;
    }

    public static class ServeDemandData {
        List serves;
        List demands;
    }

}
