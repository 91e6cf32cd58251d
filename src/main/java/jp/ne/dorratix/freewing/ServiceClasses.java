/*
 * Returns the Class objects of the mascot walk module and its service monitor, so callers reach
 * them through this class without importing that package.
 */
package jp.ne.dorratix.freewing;

import jp.ne.dorratix.freewing.MascotWalkModule.MascotWalkModule;
import jp.ne.dorratix.freewing.MascotWalkModule.ServiceMonitor;

public class ServiceClasses {

	public static Class getMascotWalkClass() {
		return MascotWalkModule.class;
	}

	public static Class getServiceMonitorClass() {
		return ServiceMonitor.class;
	}
}
