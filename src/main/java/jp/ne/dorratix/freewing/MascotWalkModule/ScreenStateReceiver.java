/*
 * Receiver that ServiceMonitor registers for screen on, screen off and shutdown: it pauses the
 * overlay's animation while the screen is off and resumes it when the screen comes back on.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ne.dorratix.freewing.GifView;

class ScreenStateReceiver extends BroadcastReceiver {
	final ServiceMonitor owner;

	ScreenStateReceiver(ServiceMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off and shutdown pause; screen on resumes.
		owner.visible = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		if (owner.overlayView != null) {
			((GifView) owner.overlayView).setRunning(owner.visible);
		}
	}
}
