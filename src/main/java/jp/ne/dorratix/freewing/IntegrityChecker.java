/*
 * Runs a timed chain of self-checks on the app's own installed package through a GuardHandler. The
 * constructor arms a 100-second deadline, and startVerification queues the first four steps 5
 * seconds apart. From step 4 onward, each passing check queues the next code 5 seconds later,
 * which gives codes 1 to 9 in turn. Every passing step increments state, so a failed or missing
 * step kills the process, and state must reach 9 before the deadline.
 */
package jp.ne.dorratix.freewing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IntegrityChecker {
	/**
	 * Spacing between steps; the deadline is 20 times this, 100000 ms.
	 */
	private final int checkIntervalMs = 5000; /* 5 seconds */
	/**
	 * Number of steps passed, read and advanced by GuardHandler; 9 means the whole chain passed.
	 */
	volatile int state = 0;
	private volatile int checkMode = 0;
	private Context context;
	private Handler handler;
	/**
	 * Contents of the raw resource loaded in step 1. Later steps compare digest bytes with bytes
	 * at fixed positions here, so this must be loaded first.
	 */
	private volatile byte[] resourceBytes = null;
	/**
	 * Built in step 3 by appending hex digits, then compared in step 4 with the manifest meta-data
	 * value "id".
	 */
	private volatile String expectedId = "";

	public IntegrityChecker(int mode) {
		// The handler binds to the calling thread's looper. The deadline counts from construction,
		// not from startVerification.
		handler = new GuardHandler(this);
		handler.sendEmptyMessageDelayed(0, checkIntervalMs * 20);
		this.checkMode = mode;
	}

	private String getSignature(Context context) {
		String sign = null;
		PackageManager pack_manager = context.getPackageManager();
		try {
			PackageInfo package_info = pack_manager.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature sig[] = package_info.signatures;
			// Uses the char encoding of the first signing certificate; a failed lookup leaves
			// null.
			sign = new String(sig[0].toChars());
		} catch (Exception ex) {
		}

		return sign;
	}

	final void checkDebuggable() {
		try {
			PackageManager pack_manager = context.getPackageManager();
			PackageInfo package_info = pack_manager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Step 6 passes only when the debuggable flag is clear. A debuggable build or a failed
			// lookup returns without advancing, so the handler kills the process.
			if ((package_info.applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		state++;
		handler.sendEmptyMessageDelayed(state + 1, checkIntervalMs);
	}

	private void loadResource(Object obj) {
		InputStream in = context.getResources().openRawResource(((Integer) obj).intValue());
		try {
			// The array is sized from available() and read until the end of the stream.
			resourceBytes = new byte[in.available()];
			while (in.read(resourceBytes) != -1)
				;
		} catch (IOException e) {
			resourceBytes = null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				resourceBytes = null;
			}
		}
		// State advances even when reading failed, so step 1 always passes the handler's order
		// check.
		state++;
	}

	/* Lets the handler run the private resource loader */
	static void invokeLoadResource(IntegrityChecker checker, Object obj) {
		checker.loadResource(obj);
	}

	private byte[] sha1(String text) {
		byte[] value = null;
		try {
			// "SHA" gives a 20-byte SHA-1 digest of the text's default-charset bytes. If the
			// digest is unavailable, the result is null.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(text.getBytes());
			value = digest.digest();
		} catch (Exception e) {
		}
		return value;
	}

	final void checkDebugger() {
		// Step 7 passes only while no debugger is attached.
		if (!Debug.isDebuggerConnected()) {
			state++;
			handler.sendEmptyMessageDelayed(state + 1, checkIntervalMs);
		}
	}

	final void checkSignatureHash(Object obj) {
		// Shared by steps 2 and 3, which state tells apart. The CRC is hashed as 8 uppercase hex
		// digits, so 0x1A2B3C4D becomes "1A2B3C4D".
		byte[] sha1 = sha1(String.format("%08X", (Long) obj));

		// At state 1 (manifest CRC), two digest bytes must equal resource bytes 28 and 32. At
		// state 2 (code CRC), resource bytes 1 and 5 are used instead.
		if (state == 1) {
			if ((sha1[1] == resourceBytes[28]) && (sha1[5] == resourceBytes[32])) {
			} else {
				return;
			}
		} else {
			if ((sha1[0] == resourceBytes[1]) && (sha1[4] == resourceBytes[5])) {
			} else {
				return;
			}
			sha1 = sha1(String.format("%08X", (Long) obj) + "x t");
			// i runs 0, 5, 10, 15, so digest bytes 1, 6, 11 and 16 of the hex text plus "x t"
			// build an id of 8 hex digits.
			for (int i = 0; i < sha1.length; i += 5) {
				expectedId = (expectedId + String.format("%02X", Byte.valueOf(sha1[(i + 1)])));
			}
		}
		state++;
	}

	final void checkSignature() {
		String public_key = getSignature(context);

		// A null certificate or digest returns before scheduling. A byte mismatch still sends
		// state+1 without advancing, so code 8 then differs from state 7 and the handler kills the
		// process.
		if (public_key != null) {
			byte[] sha1 = sha1(public_key);

			if (sha1 != null) {
				if ((sha1[1] == resourceBytes[0] && sha1[4] == resourceBytes[25])) {
					state++;
				}
				handler.sendEmptyMessageDelayed(state + 1, checkIntervalMs);
			}
		}
	}

	final void checkInstallerId(Object obj) {
		PackageManager pack_manager = context.getPackageManager();
		try {
			ApplicationInfo info = pack_manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// If the meta-data is missing, the call throws and returns without scheduling. A
			// mismatch still schedules, but state stays 3, so the handler kills the process.
			String id = info.metaData.getString("id");
			if (expectedId.equals(id)) {
				state++;
			}
		} catch (Exception e) {
			return;
		}
		handler.sendEmptyMessageDelayed(state + 1, checkIntervalMs);
	}

	final void checkPermissions(Object obj) {
		PackageManager pack_manager = context.getPackageManager();

		PackageInfo package_info = null;
		try {
			package_info = pack_manager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			return;
		}

		if (package_info == null || package_info.requestedPermissions == null) {
			return;
		}

		// Bit 0x01 marks INTERNET and 0x02 marks ACCESS_NETWORK_STATE. Only both together (3)
		// pass; other permissions make no difference.
		int result = 0;
		for (String permission : package_info.requestedPermissions) {
			if (permission.equals("android.permission.INTERNET")) {
				result |= 0x01;
			} else if (permission.equals("android.permission.ACCESS_NETWORK_STATE")) {
				result |= 0x02;
			}
		}
		if (result == 3) {
			state++;
			handler.sendEmptyMessageDelayed(state + 1, checkIntervalMs);
		}
	}

	public boolean startVerification(Context context, int res_id) {
		// Every later step reads the package through this context.
		this.context = context;
		Message message;

		try {
			// Opens the installed APK so the CRCs of its manifest and code entries can be passed
			// to steps 2 and 3 as boxed Long values.
			ZipFile file = new ZipFile(context.getPackageCodePath());

			message = new Message();
			message.what = 1;
			message.obj = res_id;
			handler.sendMessageDelayed(message, checkIntervalMs);

			ZipEntry entry1 = file.getEntry("AndroidManifest.xml");
			message = new Message();
			message.what = 2;
			message.obj = entry1.getCrc();
			handler.sendMessageDelayed(message, checkIntervalMs * 2);
			entry1 = file.getEntry("classes.dex");
			message = new Message();
			message.what = 3;
			message.obj = entry1.getCrc();
			handler.sendMessageDelayed(message, checkIntervalMs * 3);

			// Step 4 is queued only when both signature-block entries exist. On false, steps 1 to
			// 3 still run, and the chain stops at state 3 until the deadline kills the process.
			if ((file.getEntry("META-INF/FREE_WIN.SF") != null) && (file.getEntry("META-INF/FREE_WIN.DSA") != null)) {
				handler.sendEmptyMessageDelayed(4, checkIntervalMs * 4);
			} else {
				return false;
			}

			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
