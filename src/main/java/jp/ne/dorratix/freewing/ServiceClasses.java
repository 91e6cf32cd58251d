package jp.ne.dorratix.freewing;

import jp.ne.dorratix.freewing.TouhouProject.MascotWalk;
import jp.ne.dorratix.freewing.TouhouProject.ServiceMonitor;

/**
 * Gives access to these service classes without the caller importing their package.
 */
public class ServiceClasses {

	public static Class getMascotWalkClass() {
		return MascotWalk.class;
	}

	public static Class getServiceMonitorClass() {
		return ServiceMonitor.class;
	}
}
