/*
 * Dialog button handler that opens the owner activity's webUrl through an ACTION_VIEW intent.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlListener implements DialogInterface.OnClickListener{	
	final MascotWalkModule owner;
	
	OpenUrlListener(MascotWalkModule owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(owner.webUrl);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        owner.startActivity(intent);					
	}
}
