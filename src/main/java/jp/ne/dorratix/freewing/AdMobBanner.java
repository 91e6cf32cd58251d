/*
 * Static helpers that build an AdMob banner and a thin colored separator and append them to a
 * LinearLayout supplied by the caller. The latest banner is kept in a static field so that
 * destroyAd can stop its loading and drop the reference.
 */
package jp.ne.dorratix.freewing;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobBanner {
	private static AdView adView = null;

	public static void destroyAd() {
		if (adView != null) {
			adView.stopLoading();
			adView = null;
		}
	}

	public static void showAd(Activity act, LinearLayout base) {
		// Each call replaces the stored reference, so destroyAd only reaches the banner shown
		// last.
		adView = new AdView(act, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		base.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	public static void addDivider(Activity act, LinearLayout base) {
		View v = new View(act);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 4);

		v.setLayoutParams(p);
		v.setVisibility(View.VISIBLE);
		v.setBackgroundColor(0xFFB994CB);

		base.addView(v);
	}
}
