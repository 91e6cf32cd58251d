/*
 * Runs one IntegrityChecker step for each message code and enforces their order. A step that
 * passes advances the checker's shared state, and after dispatch the process is killed unless the
 * message code equals the new state. Code 0 is a deadline that passes only once state has reached
 * 9.
 */
package jp.ne.dorratix.freewing;

import android.os.Handler;
import android.os.Message;

class GuardHandler extends Handler {
	final IntegrityChecker owner;

	GuardHandler(IntegrityChecker owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if (owner.state == 9) {
				return;
			}
			// Killed here too, since with no step run state 0 would match what 0 below.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case 1:
			IntegrityChecker.invokeLoadResource(owner, message.obj);
			break;
		case 2:
			owner.checkSignatureHash(message.obj);
			break;
		case 3:
			owner.checkSignatureHash(message.obj);
			break;
		case 4:
			owner.checkInstallerId(message.obj);
			break;
		case 5:
			owner.checkPermissions(message.obj);
			break;
		case 6:
			owner.checkDebuggable();
			break;
		case 7:
			owner.checkDebugger();
			break;
		case 8:
			owner.checkSignature();
			break;
		case 9: {
			owner.state++;
			break;
		}
		default:
			break;
		}
		// For example, message 2 survives only if handling it moved state from 1 to 2.
		if (message.what != owner.state) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
