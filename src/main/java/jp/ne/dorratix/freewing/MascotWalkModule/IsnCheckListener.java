/*
 * Checkbox handler that copies the checked state into the owner's isnEnabled as 1 or 0 and stores
 * it under "isn"; ServiceMonitor reads it only in onCreate to decide whether to post its
 * notification.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class IsnCheckListener implements View.OnClickListener {	
	final MascotWalkModule owner;
	
	IsnCheckListener(MascotWalkModule owner) {
		this.owner = owner;
	}
    @Override
	public void onClick(View v) {
    	
        SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
    	if(((CheckBox)v).isChecked()) {
    		owner.isnEnabled = 1;
        } else {
        	owner.isnEnabled = 0;
        }
    	editor.putInt("isn", owner.isnEnabled);
    	
    	// Because the service reads this key only when it is created, a change applies from the
    	// next service start.
    	editor.commit();
    	
        if(owner.serviceRunning) {
        	
        }
	}
}
