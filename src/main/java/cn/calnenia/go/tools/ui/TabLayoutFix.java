/*
 * TabLayout whose setupWithViewPager builds tabs from the pager's adapter and lets tab taps move
 * the pager. Page changes are mirrored back onto the tabs through a listener that holds the
 * TabLayout only weakly. That listener reaches TabLayout's private selectTab by reflection. Only
 * the final selected page is mirrored; scroll offsets are not followed.
 */
package cn.calnenia.go.tools.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class TabLayoutFix extends TabLayout {

    public TabLayoutFix(Context context) {
        super(context);
    }

    public TabLayoutFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter is rejected up front, since the tabs are built from that
        // adapter.
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        setTabsFromPagerAdapter(adapter);
        viewPager.addOnPageChangeListener(new WeakPageChangeListener(this));
        setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public static class WeakPageChangeListener implements ViewPager.OnPageChangeListener {

        private final WeakReference tabLayoutRef;

        public WeakPageChangeListener(TabLayout tabLayout) {
            tabLayoutRef = new WeakReference(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Once the TabLayout has been collected, the reference is null and the page change is
            // ignored. A reflection failure is printed and likewise ignored.
            TabLayout tabLayout = (TabLayout) tabLayoutRef.get();
            if(tabLayout != null) {
                try {
                    Method m = TabLayout.class.getDeclaredMethod("selectTab", TabLayout.Tab.class);
                    m.setAccessible(true);
                    m.invoke(tabLayout, tabLayout.getTabAt(position));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
