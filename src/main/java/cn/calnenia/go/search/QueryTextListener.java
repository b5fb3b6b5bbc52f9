/*
 * On submit, marks both pages as stale and searches only the visible page; PageChangeListener
 * searches the other page later, when it is selected.
 */
package cn.calnenia.go.search;

import android.support.v7.widget.SearchView;

class QueryTextListener implements SearchView.OnQueryTextListener {
    final SearchActivity activity;
    QueryTextListener(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the default SearchView handling, so searches start only
        // on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.loaded[0] = false;
        activity.loaded[1] = false;
        if (activity.viewPager.getCurrentItem()==0) {
            activity.new ServeSearchTask(query).execute();
        }else {
            activity.new DemandSearchTask(query).execute();
        }
        // Returning true marks the submit as handled.
        return true;
    }
}
