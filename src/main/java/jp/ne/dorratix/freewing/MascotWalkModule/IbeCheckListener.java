/*
 * Checkbox handler that copies the box's checked state into the owner's ibeEnabled as 1 or 0 and
 * stores it under key "ibe" in the package's private preferences.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class IbeCheckListener implements View.OnClickListener {	
	final MascotWalkModule owner;
	
	IbeCheckListener(MascotWalkModule owner) {
		this.owner = owner;
	}
    @Override
	public void onClick(View v) {
    	
        SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
    	if(((CheckBox)v).isChecked()) {
    		owner.ibeEnabled = 1;
        } else {
        	owner.ibeEnabled = 0;
        }
    	editor.putInt("ibe", owner.ibeEnabled);
    	
    	// commit writes synchronously, so the value is stored before the handler returns.
    	editor.commit();
	}
}
