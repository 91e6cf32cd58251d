/*
 * Creates an Adlantis ad view with a publisher id, sizes it and attaches it to the given layout.
 */
package jp.ne.dorratix.freewing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import jp.Adlantis.Android.AdlantisView;

public class AdlantisBanner {
	private static AdlantisView adView = null;

	public static void showAdlantis(Activity act, Context context, LinearLayout base) {
		adView = new AdlantisView(context);

		adView.setPublisherId("YOUR_ADLANTIS_PUBLISHER_ID");

		// Width fills the parent and height is 50 density-independent pixels converted to pixels,
		// so a density of 1.5 gives 75 px.
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density));
		adView.setLayoutParams(layout_params);
		adView.setVisibility(View.VISIBLE);

		base.addView(adView);
	}
}
