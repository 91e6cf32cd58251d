/*
 * Binder that ServiceMonitor returns from onBind, so a bound activity can reach the service.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.os.Binder;

class MonitorBinder extends Binder {
	final ServiceMonitor owner;

	MonitorBinder(ServiceMonitor owner) {
		this.owner = owner;
	}
}
