/*
 * ArrayAdapter that builds one holder for each inflated row by reflection and keeps it in the
 * row's tag, so recycled rows reuse their holder. Each getView call then binds the item at that
 * position through the holder's ViewBinder.bind.
 */
package com.d.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

public class ReflectiveArrayAdapter extends ArrayAdapter {
	protected LayoutInflater inflater;
	private int layoutRes;
	private Constructor viewHolderConstructor;
	private boolean takesAdapter = false;


	public ReflectiveArrayAdapter(Context context, int layoutRes, Class viewHolderClass) {
		// Resource 0 is never used, since getView inflates layoutRes itself.
		super(context,0);
		initialize(context, layoutRes, viewHolderClass);
	}


	public ReflectiveArrayAdapter(Context context, int layoutRes, List objects, Class viewHolderClass) {
		super(context, 0, objects);
		initialize(context, layoutRes, viewHolderClass);
	}


	private void initialize(Context context, int layoutRes, Class viewHolderClass) {
		this.layoutRes = layoutRes;
		this.inflater = LayoutInflater.from(context);
		setViewHolderClass(viewHolderClass);
	}


	public void setViewHolderClass(Class viewHolderClass) {

		try {
			// getConstructor finds only public constructors, so a (View) constructor must be
			// public to be picked here.
			viewHolderConstructor = viewHolderClass.getConstructor(View.class);
		} catch (NoSuchMethodException e) {
			// No (View) constructor: assume a non-static inner class that also takes the adapter
			viewHolderConstructor = viewHolderClass.getConstructors()[0];
			// Makes getView pass this adapter as the first constructor argument, before the view.
			takesAdapter = true;
		}
		viewHolderConstructor.setAccessible(true);

	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewBinder holder;
		if (view == null) {
			view = inflater.inflate(layoutRes, parent, false);

			try {
				if (takesAdapter)
					holder = (ViewBinder) viewHolderConstructor.newInstance(this, view);
				else
					holder = (ViewBinder) viewHolderConstructor.newInstance(view);

			} catch (Exception e) {
				// A failing constructor, or a holder class not implementing ViewBinder, ends here
				// as an unchecked exception.
				throw new RuntimeException(e);
			}
			view.setTag(holder);
		} else {
			holder = (ViewBinder) view.getTag();
		}

		holder.bind(getItem(position), position);
		return view;
	}


	public interface ViewBinder<T> {
		void bind(T item, int position);
	}
}
