/*
 * Fills annotated fields by reflection: @ViewId fields get findViewById results, @Extra fields get
 * intent extras, and @QueryParam fields get query parameters from the intent's data URI. Only
 * fields declared on the target's own class are scanned, not inherited ones. Each failed
 * assignment is caught and logged with the field name, and that field keeps its value.
 */
package com.d.a.inject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.d.a.mapping.Logger;

import java.lang.reflect.Field;

public class ViewInjector {

	public static void inject(Activity activity) {
		// Both are read once, up front; either may be null, in which case each lookup through it
		// throws and is logged as a failed injection.
		Bundle extras = activity.getIntent().getExtras();
		Uri data = activity.getIntent().getData();


		for (Field field : activity.getClass().getDeclaredFields()) {

			ViewId viewId = field.getAnnotation(ViewId.class);
			if (viewId != null) {
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(viewId.value()));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}

			Extra extra = field.getAnnotation(Extra.class);
			if (extra != null) {
				field.setAccessible(true);
				String key = extra.value();
				// An empty annotation value falls back to the field's own name as the key.
				if (key.equals(""))
					key = field.getName();

				try {
					// The extra is assigned as it is, so a value whose type doesn't fit the field
					// fails and is logged.
					field.set(activity, extras.get(key));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}

			QueryParam queryParam = field.getAnnotation(QueryParam.class);
			if (queryParam != null) {
				field.setAccessible(true);
				String key = queryParam.value();
				if (key.equals(""))
					key = field.getName();

				try {
					field.set(activity, data.getQueryParameter(key));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}

		}
	}


	public static void injectFromIntent(Activity activity, Intent intent) {
		Bundle extras = intent.getExtras();
		Uri data = intent.getData();
		for (Field field : activity.getClass().getDeclaredFields()) {

			Extra extra = field.getAnnotation(Extra.class);
			if (extra != null) {
				field.setAccessible(true);
				String key = extra.value();
				if (key.equals(""))
					key = field.getName();

				try {
					field.set(activity, extras.get(key));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}

			QueryParam queryParam = field.getAnnotation(QueryParam.class);
			if (queryParam != null) {
				field.setAccessible(true);
				String key = queryParam.value();
				if (key.equals(""))
					key = field.getName();

				try {
					field.set(activity, data.getQueryParameter(key));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}

		}
	}


	public static void injectViews(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewId viewId = field.getAnnotation(ViewId.class);
			if (viewId != null) {
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(viewId.value()));
				} catch (Exception e) {
					logInjectionFailure(field);
				}
			}
		}
	}


	private static void logInjectionFailure(Field field) {
		Logger.warn("InjectionDelegate", field.getName() + "注入失败");
	}

}
