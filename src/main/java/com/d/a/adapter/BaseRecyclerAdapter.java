/*
 * Base RecyclerView adapter where subclasses supply a layout and a holder class for each view
 * type, and an item for each position. Holders are built by reflection from their (View)
 * constructor, then bound by calling bind with the item and its position.
 */
package com.d.a.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d.a.inject.ViewInjector;

import java.lang.reflect.Constructor;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {


	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		bindHolder(holder, position);
	}


	public void bindHolder(BaseViewHolder holder, int position) {
		holder.bind(getItem(position), position);
	}


	abstract protected int getItemLayout(int viewType);


	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View itemView = inflater.inflate(getItemLayout(viewType), parent, false);
		Class<? extends BaseViewHolder> itemClass = getItemClass(viewType);
		try {
			// Only a constructor taking exactly one View is looked up, so the holder must be
			// static or top-level, since an inner class's constructor also takes its outer
			// instance.
			Constructor declaredConstructor = itemClass.getDeclaredConstructor(View.class);
			declaredConstructor.setAccessible(true);
			return (BaseViewHolder) declaredConstructor.newInstance(itemView);


		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(itemClass.getName() + "必须带有以android.view.View为参数的构造方法");
		}


	}


	abstract protected Class<? extends BaseViewHolder> getItemClass(int viewType);


	abstract protected Object getItem(int position);


	public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {


		public BaseViewHolder(View itemView) {
			super(itemView);

			// This runs before the subclass's field initializers, so @ViewId fields given
			// initializers would overwrite the injected views.
			ViewInjector.injectViews(this, itemView);
		}


		public abstract void bind(Object item, int position);

	}
}
