/*
 * Runnable posted to the view's main handler after an image loads; on that thread it sets the
 * view's layout to the ad width and height from DeviceInfo.
 */
package com.ixritia.android.ads;

import android.widget.LinearLayout;

class AdLayoutUpdater implements Runnable {
  final AdImageLoader loader;

  AdLayoutUpdater(final AdImageLoader imageLoader) {
    this.loader = imageLoader;
  }

  @Override
  public void run() {
    loader.view.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight()));
  }
}
