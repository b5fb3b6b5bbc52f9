/*
 * When the user moves to a page that has no results for the current query, searches for it using
 * the text now in the search view; scroll callbacks are ignored.
 */
package cn.calnenia.go.search;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener{
    final SearchActivity activity;
    PageChangeListener(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // Position 0 is the serve page and 1 the demand page, matching the indexes of loaded and
        // of the pager adapter.
        if (position==0 && !activity.loaded[0]) {
            activity.new ServeSearchTask(activity.searchView.getQuery().toString()).execute();
        }else if (position==1 && !activity.loaded[1]) {
            activity.new DemandSearchTask(activity.searchView.getQuery().toString()).execute();
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
