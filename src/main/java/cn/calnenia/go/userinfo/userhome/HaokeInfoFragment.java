/*
 * Fragment that lists a user's content items through a HaokeInfoAdapter. The adapter is created
 * along with the fragment, so setItems can run before or after the view exists. onCreateView
 * inflates the layout, fills the @ViewId fields, and attaches the adapter with a vertical linear
 * layout.
 */
package cn.calnenia.go.userinfo.userhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnenia.go.R;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;

import java.util.List;

public class HaokeInfoFragment extends Fragment {

    @ViewId(value = R.id.recyclerView1)
    private RecyclerView recyclerView;

    private HaokeInfoAdapter adapter = new HaokeInfoAdapter();

    public void setItems(List items) {
        adapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_haoke_info, container, false);
        ViewInjector.injectViews(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
