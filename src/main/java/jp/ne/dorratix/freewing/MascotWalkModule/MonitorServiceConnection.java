/*
 * Connection used for every bind to ServiceMonitor: it hands the owner activity the service that
 * MonitorBinder carries, and clears it when the service goes away.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MonitorServiceConnection implements ServiceConnection {
	final MascotWalkModule owner;

	MonitorServiceConnection(MascotWalkModule owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.monitor = ((MonitorBinder) service).owner;
	}

	public void onServiceDisconnected(ComponentName className) {
		owner.monitor = null;
	}
}
