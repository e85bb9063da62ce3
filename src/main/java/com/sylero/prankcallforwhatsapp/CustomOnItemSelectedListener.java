/*
 * Both callbacks are empty, so selecting an item or clearing the selection does no work and
 * changes no state in this listener.
 */
package com.sylero.prankcallforwhatsapp;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens to the gender spinner. The choice itself is read later by
 * MainActivity.onToggleClicked through getSelectedItem.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
