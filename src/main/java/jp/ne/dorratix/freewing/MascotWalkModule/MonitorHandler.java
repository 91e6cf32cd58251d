/*
 * Handler that holds its service; nothing sends it messages.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.os.Handler;

class MonitorHandler extends Handler {
	final ServiceMonitor owner;

	MonitorHandler(ServiceMonitor owner) {
		this.owner = owner;
	}
}
