/*
 * Spinner handler that keeps the chosen walking mode in the owner's selectedMode and stores it
 * under "mod"; the position is the mode number.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class ModeSelectListener implements AdapterView.OnItemSelectedListener {
	final MascotWalkModule owner;

	ModeSelectListener(MascotWalkModule owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.selectedMode = position;
		SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mod", owner.selectedMode);
		editor.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
