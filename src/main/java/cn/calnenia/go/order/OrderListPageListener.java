package cn.calnenia.go.order;

import android.support.v4.view.ViewPager;

class OrderListPageListener implements ViewPager.OnPageChangeListener {
    final OrderListActivity orderListActivity;

    OrderListPageListener(OrderListActivity orderListActivity) {
        this.orderListActivity = orderListActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh would steal the horizontal drag, so it is off while the pager is dragged
        orderListActivity.getRefreshLayout().setEnabled(state != ViewPager.SCROLL_STATE_DRAGGING);
    }
}
