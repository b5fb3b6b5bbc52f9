/*
 * DatePickerDialog taking the usual constructor arguments unchanged, with an empty onStop in place
 * of the inherited stop handling.
 */
package com.d.a.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class NonStopDatePickerDialog extends DatePickerDialog {


	public NonStopDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}


	@Override
	protected void onStop() {
		// Deliberately does not call super.onStop()
	}
}
