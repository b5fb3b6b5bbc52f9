/*
 * PagerAdapter that pools removed page views and reuses them. destroyItem stores a page, and
 * instantiateItem takes the oldest pooled view or creates one, then binds it to the position and
 * adds it to the ViewPager.
 */
package com.d.a.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ViewPagerAdapter extends PagerAdapter {
	private ArrayList recycledViews = new ArrayList();


	abstract protected View createView(ViewGroup container);


	abstract protected void bindView(View view,int position);


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		recycledViews.add(view);
		container.removeView(view);
	}


	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so notifyDataSetChanged destroys and rebuilds all pages,
		// each one going through the pool.
		return POSITION_NONE;
	}


	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// container must be a ViewPager or this cast throws.
		ViewPager pager = (ViewPager) container;
		View recycledView = null;
		if (recycledViews.size() > 0)
			recycledView = (View) recycledViews.get(0);
		View view;
		if (recycledView == null) {
			view = createView(container);
		} else {
			view = recycledView;
			recycledViews.remove(0);
		}
		bindView(view,position);
		pager.addView(view);
		return view;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
