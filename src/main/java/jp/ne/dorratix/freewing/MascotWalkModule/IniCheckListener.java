/*
 * Checkbox handler that copies the checked state into the owner's iniEnabled as 1 or 0 and stores
 * it under "ini"; ServiceMonitor reads it only in onCreate, as the showIcon argument.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class IniCheckListener implements View.OnClickListener {	
	final MascotWalkModule owner;
	
	IniCheckListener(MascotWalkModule owner) {
		this.owner = owner;
	}
    @Override
	public void onClick(View v) {
    	
        SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
    	if(((CheckBox)v).isChecked()) {
    		owner.iniEnabled = 1;
        } else {
        	owner.iniEnabled = 0;
        }
    	editor.putInt("ini", owner.iniEnabled);
    	editor.commit();
	
	}
}
