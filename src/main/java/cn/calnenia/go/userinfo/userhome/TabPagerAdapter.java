/*
 * Pages over a fixed fragment array and titles each tab from a built-in title set.
 */
package cn.calnenia.go.userinfo.userhome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;
    private String[] titles;
    public TabPagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        this.fragments = fragments;
        // Titles are chosen by count alone: three fragments get the three-title set and any other
        // count gets the two-title set. titles[i] must therefore line up with fragments[i] in the
        // caller's order.
        if (fragments.length == 3)
            this.titles = new String[]{
                    "个人简介", "TA发布的", "个人信息"
            };
        else
            this.titles = new String[]{"TA发布的", "个人信息"};
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
