/*
 * Creates an AdVision ad view, gives it wrap-content layout parameters and makes it visible,
 * attaches it to the given layout and only then sets its media id. The latest view is kept in a
 * static field.
 */
package jp.ne.dorratix.freewing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixritia.android.ads.AdVision;

public class AdVisionBanner {
	private static AdVision adView = null;

	public static void showAdVision(Activity act, Context context, LinearLayout base) {
		adView = new AdVision(context, null);

		ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(layout_params);
		adView.setVisibility(View.VISIBLE);

		base.addView(adView);
		adView.setMediaId("YOUR_ADVISION_MEDIA_ID");
	}
}
