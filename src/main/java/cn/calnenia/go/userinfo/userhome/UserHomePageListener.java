/*
 * Watches the tab pager only to toggle the activity's pull-to-refresh; the scrolled and selected
 * callbacks do nothing.
 */
package cn.calnenia.go.userinfo.userhome;

import android.support.v4.view.ViewPager;

class UserHomePageListener implements ViewPager.OnPageChangeListener {
    final UserHomeActivity activity;

    UserHomePageListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    // disable pull-to-refresh while the pager is being dragged
    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle and settling both turn refresh back on, so it returns as soon as the drag ends.
        activity.getRefreshLayout().setEnabled(state != ViewPager.SCROLL_STATE_DRAGGING);
    }
}
