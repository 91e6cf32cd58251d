/*
 * Two independent static probes: one scans the device hosts file for a fixed set of ad-serving
 * host names, and the other reports whether the network or SIM country is Japan.
 */
package jp.ne.dorratix.freewing;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class AdHostDetector {
	public static boolean isAdHostBlocked() {
		boolean isBlocked = false;

		// Any failure to open or read the file, such as a missing hosts file, is caught here and
		// leaves the result false.
		try {
			FileReader fr = new FileReader("/system/etc/hosts");
			BufferedReader br = new BufferedReader(fr);
			String str;

			// Each line is tested by substring, so a name anywhere in the line counts, even in a
			// commented-out entry; the first hit ends the scan.
			while ((str = br.readLine()) != null) {
				if (str.indexOf("analytics.admob.com") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("r.admob.com") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("m.millennialmedia.com") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("advpic.yicha.jp") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("advisionapp.yicha.jp") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("pagead2.googlesyndication.com") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("gw.youmi.net") != -1) {
					isBlocked = true;
					break;
				} else if (str.indexOf("mmv.admob.com") != -1) {
					isBlocked = true;
					break;
				} 
			}

			br.close();
			fr.close();
		} catch (Exception e) {
		}

		return isBlocked;
	}

	public static boolean isJapanCarrier(Context context) {
		boolean isCarrier = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null) {
			return isCarrier;
		}
		// The network country is checked first and the SIM country is the fallback, so a Japanese
		// SIM abroad still gives true; both compare exactly with lowercase "jp".
		if (tm.getNetworkCountryIso().equals("jp")) {
			isCarrier = true;
		} else {
			if (tm.getSimCountryIso().equals("jp")) {
				isCarrier = true;
			}
		}
		return isCarrier;
	}
}
